(function () {
	var sessionID = "${sessionID}";
	var toolbarConf = ${toolbar_conf};
	var container = document.getElementById("content-container");
	var load = function (pn) {
		var xhr = new XMLHttpRequest();
		xhr.open("GET", "?op=page_content&sessionID=" + sessionID + "&pn=" + pn, true);
		xhr.onload = function () {
			container.innerHTML = xhr.responseText;
		};
		xhr.send();
	};
	load(1);
})();
