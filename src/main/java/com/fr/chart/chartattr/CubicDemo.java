/*
 * Opens a Swing window that draws a Cubic through its projection, with spinners for horizontal
 * rotation, elevation and perspective focus. Each spinner listener pushes its value into the
 * projection and repaints. After the window is shown, play runs an endless animation on the
 * calling thread that sets the rotation and elevation spinners. Their listeners then apply the
 * same values again, so the controls always show the current angles. Focus is changed only by
 * hand.
 */
package com.fr.chart.chartattr;

import com.fr.base.FRContext;
import com.fr.base.ScreenResolution;
import com.fr.chart.chartglyph.Cubic;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 立方体投影的演示窗口, 可调整水平转角、上下仰角和透视系数
 */
public class CubicDemo extends JFrame {

	private static final long serialVersionUID = 6195542986931264012L;
    CubicComponent comp;
    JSpinner rotation_spinner;
    JSpinner elevation_spinner;
    JSpinner focus_spinner;

    public static void main(String[] args){
        new CubicDemo();
    }

    /**
     * init must run first because it creates comp. play never returns, so showing the window has
     * to come before it.
     */
    public CubicDemo(){
        init();
        setSize(800,600);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("Cubic Demo");
        setVisible(true);
        comp.play();
    }

    private void init(){
        JPanel content_panel = (JPanel)getContentPane();
        content_panel.setLayout(new BorderLayout());

        comp = new CubicComponent(new Cubic(0.0,0.0,200.0,200.0));
        content_panel.add(comp,BorderLayout.CENTER);

        JPanel para_panel = new JPanel();
        content_panel.add(para_panel,BorderLayout.SOUTH);

        rotation_spinner = new JSpinner();
        // The spinners start at the projection's current values, so the first user change steps
        // from the state that is actually drawn.
        rotation_spinner.setValue(new Integer(comp.getCubic().getProjection().getRotation()));
        elevation_spinner = new JSpinner();
        elevation_spinner.setValue(new Integer(comp.getCubic().getProjection().getElevation()));
        focus_spinner = new JSpinner();
        focus_spinner.setValue(new Integer(comp.getCubic().getProjection().getFocus()));

        // 布局
        para_panel.setLayout(new GridLayout(3,2));
        para_panel.add(new JLabel("水平转角:"));
        para_panel.add(rotation_spinner);
        para_panel.add(new JLabel("上下仰角:"));
        para_panel.add(elevation_spinner);
        para_panel.add(new JLabel("透视系数:"));
        para_panel.add(focus_spinner);

        rotation_spinner.addChangeListener(new ChangeListener(){
            @Override
			public void stateChanged(ChangeEvent e){
			    int rotation = ((Number)rotation_spinner.getValue()).intValue();
			    comp.setRotaion(rotation);
            }
        });

        elevation_spinner.addChangeListener(new ChangeListener(){
            @Override
			public void stateChanged(ChangeEvent e){
			    int elevation = ((Number)elevation_spinner.getValue()).intValue();
			    comp.setElevation(elevation);
            }
        });

        focus_spinner.addChangeListener(new ChangeListener(){
            @Override
			public void stateChanged(ChangeEvent e){
			    int focus = ((Number)focus_spinner.getValue()).intValue();
			    comp.setFocus(focus);
            }
        });

    }

    /**
     * Holds the Cubic being shown and routes every projection change through a setter that
     * repaints.
     */
    private class CubicComponent extends JComponent{
		private static final long serialVersionUID = 937932901270377519L;
        Cubic cubic = null;

        public CubicComponent(Cubic cubic){
            this.cubic = cubic;
            // Sets the projection mode to 1 before any drawing takes place.
            cubic.getProjection().setMode((byte) 1);
        }

        @Override
		public void paintComponent(Graphics g){
            //平移绘制原点
            g.translate(300,100);
            cubic.draw(g, ScreenResolution.getScreenResolution());
        }

        /**
         * Each outer pass raises the base rotation by 10 and sweeps the elevation from 0 to 350 in
         * steps of 10, with rotation set to elevation plus base. For example, in the second pass
         * (base 20) an elevation of 30 gives a rotation of 50. Each frame waits 100 ms.
         */
        public void play(){
            int rotation_base = 0;
            while(true){
                rotation_base += 10;
                for(int elevation = 0; elevation < 360; elevation += 10 ){
                    cubic.getProjection().setRotation(elevation+rotation_base);
                    // Setting a spinner fires its listener, which sets the projection again and
                    // repaints. This keeps the spinner display in step with the animation.
                    rotation_spinner.setValue( new Integer(elevation+rotation_base) );

                    cubic.getProjection().setElevation(elevation);
                    elevation_spinner.setValue( new Integer(elevation) );

                    repaint();
                    try{
                    Thread.sleep( 100 );
                    }catch(Exception e){
                        FRContext.getLogger().error("CubicComponent is error",e);
                    }
                }
            }
        }

        /**
         * Called by the rotation spinner's listener.
         */
        public void setRotaion( int rotaion ) {
			cubic.getProjection().setRotation( rotaion );
			repaint();
        }

        public void setElevation( int elevation ) {
			cubic.getProjection().setElevation( elevation );
            repaint();
        }

        public void setFocus( int focus ) {
			cubic.getProjection().setFocus( focus );
            repaint();
        }
        public Cubic getCubic() {
            return cubic;
        }
    }
}
