<div class="fr-loading" rtype="${rtype}"></div>
