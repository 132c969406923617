/*
 * Wraps an existing cell case and lets new cells be added beside it in the inherited
 * DefaultCellCase storage, while the wrapped case is never written to. Reads combine both layers:
 * get looks in the wrapped case first, counts take the larger of the two, and iterators merge both
 * sources by row and then column. add refuses any cell that overlaps a wrapped cell, and clear,
 * row and column insert or remove, removeCell and toCache throw UnsupportedOperationException.
 * recalculate, releaseCache and clone act on both layers.
 */
package com.fr.report.core;

import com.fr.report.cell.Cell;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 支持新增元胞的容器类（只能新增，修改删除时抛异常）。
 */
public class SupportAddCellCaseContainer extends DefaultCellCase {
  
  private static final long serialVersionUID = 7361398637897197787L;

  public static SupportAddCellCaseContainer pack(CellCase cc) {
    return new SupportAddCellCaseContainer(cc);
  }

  /**
   * Merges two iterators into one ordered by row and then column, which assumes each source
   * already yields cells in that order; it keeps one look-ahead cell per source, and null means
   * that source is used up.
   */
  private class ContainerCellIterator implements Iterator {
    
    private Cell packee_next = null;
    private Cell super_next = null;
    
    private Iterator packeeIterator;
    private Iterator superIterator;
    
    ContainerCellIterator(Iterator packee, Iterator super_) {
      packeeIterator = packee;
      superIterator = super_;

      // Both look-aheads are filled up front so that hasNext can answer from the two fields alone.
      this.findPackeeNext();
      this.findSuperNext();
    }
    
    public boolean hasNext() {
      return packee_next != null || super_next != null;
    }
    
    public Object next() {
      if(this.hasNext()) {
        Cell next = null;

        if(packee_next == null) {
          next = super_next;
        } else if (super_next == null) {
          next = packee_next;
        } else if(packee_next.getRow() == super_next.getRow()) {        
          next = (packee_next.getColumn() <= super_next.getColumn())? packee_next : super_next;
        } else if(packee_next.getRow() < super_next.getRow()) {
          next = packee_next;
        } else {
          next = super_next;
        }
        // Identity comparison picks which source consumed its look-ahead, so only that iterator is
        // advanced.
        if(next == packee_next) {
          this.findPackeeNext();
        } else {
          this.findSuperNext();
        }
        return next;
      } else {
        throw new NoSuchElementException("At last element");
      }
      
    }

    private void findPackeeNext() {
      if(packeeIterator.hasNext()) {
        packee_next = (Cell)packeeIterator.next();
      } else {
        packee_next = null;
      }
    }

    private void findSuperNext() {
      if(superIterator.hasNext()) {
        super_next = (Cell)superIterator.next();
      } else {
        super_next = null;
      }
    }
    
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
  
  private CellCase packee;
  
  private SupportAddCellCaseContainer(CellCase packee) {
    this.packee = packee;
  }
  
  public void add(Cell element, boolean toCache) {
    if(element == null) return;
        
    int r = element.getRow();
    int ro = element.getRowSpan();
    int c = element.getColumn();
    int co = element.getColumnSpan();    
    
    // A cell with a negative position or a span of zero or less is dropped silently rather than
    // rejected.
    if(r < 0 || ro <= 0 || c < 0 || co <= 0) {
      return;
    }    
    
    // Arguments go column, row, column span, row span. A cell at row 3, column 1 with spans 2 and
    // 2 is refused if any wrapped cell touches rows 3–4 or columns 1–2.
    if( this.packee.intersect(c, r, co, ro).hasNext()) {
      throw new UnsupportedOperationException();
    }
    
    super.add(element, toCache);
  }
  
  public void clear() {
    throw new UnsupportedOperationException();
  }
  
  public Iterator cellIterator() {
    return new ContainerCellIterator(packee.cellIterator(), super.cellIterator());
  }
  
  public Cell get(int c, int r) {
    // The check uses >, so an index equal to the count passes. Any IndexOutOfBoundsException from
    // either layer is then swallowed, and the method returns null.
    if(c < 0 || r < 0 || c > getColumnCount() || r > getRowCount()) {
      throw new IndexOutOfBoundsException();
    }
    
    Cell res = null;
    try{
      res = packee.get(c, r);
      if(res == null) {
        res = super.get(c, r);
      }
    } catch(IndexOutOfBoundsException ioobe) {
      
    }
    return res;
  }
  
  public Iterator getColumn(int c) {
    return new ContainerCellIterator(packee.getColumn(c), super.getColumn(c));
  }
  
  public int getColumnCount() {
    // The size is the larger of the two layers. For example, 5 wrapped columns and 8 added columns
    // give 8.
    return Math.max(packee.getColumnCount(), super.getColumnCount());
  }
  
  public Iterator getRow(int r) {
    return new ContainerCellIterator(packee.getRow(r), super.getRow(r));
  }
  
  public int getRowCount() {
    return Math.max(packee.getRowCount(), super.getRowCount());
  }

  public void insertColumn(int index) {
    throw new UnsupportedOperationException();
  }
  
  public void insertRow(int index) {
    throw new UnsupportedOperationException();
  }
  
  public Iterator intersect(int c, int r, int co, int ro) {
    return new ContainerCellIterator(packee.intersect(c, r, co, ro), super.intersect(c, r, co, ro));
  }
  
  public Cell removeCell(int col, int row) {
    throw new UnsupportedOperationException();
  }
  
  public int removeColumn(int column) {
    throw new UnsupportedOperationException();
  }

  public int removeRow(int row) {
    throw new UnsupportedOperationException();
  }
  
  public void recalculate() {
    packee.recalculate();
    super.recalculate();
  }
  
  public void releaseCache() {
    packee.releaseCache();
    super.releaseCache();
  }

  public void toCache(int column, int row, boolean reserveValue) {
    throw new UnsupportedOperationException();
  }
  
  public Object clone() throws CloneNotSupportedException {
    SupportAddCellCaseContainer clone = (SupportAddCellCaseContainer)super.clone();    
    // The wrapped case is cloned as well, so the copy and the original do not share it. The added
    // layer is copied by DefaultCellCase.clone.
    clone.packee = (CellCase)packee.clone();
    return clone;
  }
}
