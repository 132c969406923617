// Test file of the form module (FormModule): the resources of the program are served.
test("op=resource serves a file of the program", function () {
	var xhr = unitGet("?op=resource&resource=/com/fr/web/core/js/test/core/JavaScriptUnitTest.html");
	equal(xhr.status, 200);
	ok(xhr.responseText.indexOf("loadUnitTests") != -1, "the test page");
});
