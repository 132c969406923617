<?xml version="1.0" encoding="UTF-8"?>
<Form>
	<Layout class="com.fr.form.ui.container.WAbsoluteLayout">
		<WidgetName name="login"/>
		<WidgetAttr/>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.Label">
				<WidgetName name="title"/>
				<WidgetAttr/>
				<widgetValue>
					<O>Login</O>
				</widgetValue>
				<LabelAttr textalign="2"/>
			</InnerWidget>
			<BoundsAttr x="10" y="10" width="210" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="fr_username"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="40" width="210" height="21"/>
		</Widget>
		<Widget class="com.fr.form.ui.container.WAbsoluteLayout$BoundsWidget">
			<InnerWidget class="com.fr.form.ui.TextEditor">
				<WidgetName name="fr_password"/>
				<WidgetAttr/>
			</InnerWidget>
			<BoundsAttr x="10" y="70" width="210" height="21"/>
		</Widget>
	</Layout>
	<DesignerVersion DesignerVersion="HAE"/>
	<PreviewType PreviewType="0"/>
</Form>
