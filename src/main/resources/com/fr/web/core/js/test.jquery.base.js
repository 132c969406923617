// Test file of the base module (BaseModule): the files of the modules are listed in their order.
function unitGet(query) {
	var xhr = new XMLHttpRequest();
	xhr.open("GET", window.location.pathname + query, false);
	xhr.send(null);
	return xhr;
}

test("the base module's test file comes first", function () {
	equal(unitGet("?op=unit_resource").responseText.split(",")[0], "/com/fr/web/core/js/test.jquery.base.js");
});
