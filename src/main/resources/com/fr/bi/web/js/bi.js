/* The script of the "bi" view (rtype=bi): the analysis sheet needs nothing beyond the page content. */
