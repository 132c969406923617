<?xml version="1.0" encoding="UTF-8"?>
<Form>
	<Layout class="com.fr.form.ui.container.WAbsoluteLayout">
		<WidgetName name="form"/>
		<WidgetAttr/>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.Label">
				<WidgetName name="title"/>
				<WidgetAttr/>
				<widgetValue>
					<O>Area</O>
				</widgetValue>
				<LabelAttr textalign="2"/>
			</InnerWidget>
			<BoundsAttr x="10" y="10" width="80" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.ComboBox">
				<WidgetName name="area"/>
				<WidgetAttr/>
				<Dictionary class="com.fr.data.impl.CustomDictionary">
					<CustomDictAttr>
						<Dict key="n" value="North"/>
						<Dict key="s" value="South"/>
					</CustomDictAttr>
				</Dictionary>
				<widgetValue/>
			</InnerWidget>
			<BoundsAttr x="100" y="10" width="120" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="note"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="40" width="210" height="21"/>
		</Widget>
	</Layout>
	<DesignerVersion DesignerVersion="HAE"/>
	<PreviewType PreviewType="0"/>
</Form>