<?xml version="1.0" encoding="UTF-8"?>
<Form>
	<Layout class="com.fr.form.ui.container.WAbsoluteLayout">
		<WidgetName name="email"/>
		<WidgetAttr/>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.Label">
				<WidgetName name="title"/>
				<WidgetAttr/>
				<widgetValue>
					<O>Email</O>
				</widgetValue>
				<LabelAttr textalign="2"/>
			</InnerWidget>
			<BoundsAttr x="10" y="10" width="360" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="FROM"/>
				<WidgetAttr/>
				<widgetValue>
					<O t="Formula" class="Formula">
						<Attributes>=$fromAddress</Attributes>
					</O>
				</widgetValue>
			</InnerWidget>
			<BoundsAttr x="10" y="40" width="360" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="TO"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="70" width="360" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="CC"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="100" width="360" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="BCC"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="130" width="360" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="SUBJECT"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="160" width="360" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="MESSAGE"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="190" width="360" height="120"/>
		</Widget>
	</Layout>
	<DesignerVersion DesignerVersion="HAE"/>
	<PreviewType PreviewType="0"/>
</Form>
