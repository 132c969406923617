// Test file of the form module (FormModule): a form of WEB-INF/reportlets is shown.
test("formlet= shows the example form", function () {
	var xhr = unitGet("?formlet=demo.frm");
	equal(xhr.status, 200);
	ok(xhr.responseText.indexOf("formConfig") != -1, "the form's widgets");
});
