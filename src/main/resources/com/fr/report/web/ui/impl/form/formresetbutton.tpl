var contentPane = _g();
if (contentPane && contentPane.parameterReset) {
	contentPane.parameterReset();
}
