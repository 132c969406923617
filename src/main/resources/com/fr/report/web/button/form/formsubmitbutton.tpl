var contentPane = _g();
if (contentPane && contentPane.parameterCommit) {
	contentPane.parameterCommit();
}
this.enable();
