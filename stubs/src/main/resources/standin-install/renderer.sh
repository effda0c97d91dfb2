#!/bin/sh
# Stand-in for the platform's page renderer (ApplicationLibraries/phantomjs/phantomjs): it is started with the
# thumbnail script and the thumbnail input file, renders no page and leaves the input file for the service to delete.
exit 0
