<?xml version="1.0" encoding="UTF-8"?>
<Form>
	<Layout class="com.fr.form.ui.container.WAbsoluteLayout">
		<WidgetName name="glic"/>
		<WidgetAttr/>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.Label">
				<WidgetName name="title"/>
				<WidgetAttr/>
				<widgetValue>
					<O>Licence</O>
				</widgetValue>
				<LabelAttr textalign="2"/>
			</InnerWidget>
			<BoundsAttr x="10" y="10" width="300" height="21"/>
		</Widget>
	</Layout>
	<DesignerVersion DesignerVersion="HAE"/>
	<PreviewType PreviewType="0"/>
</Form>
