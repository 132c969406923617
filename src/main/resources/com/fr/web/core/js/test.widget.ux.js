// Test file of the form module (FormModule): an op that nothing registered gets the error page.
test("an unknown op answers with the error page", function () {
	ok(unitGet("?op=no_such_op").responseText.indexOf("no_such_op") != -1, "the op is named");
});
