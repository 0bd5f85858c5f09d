// Page side of HybridWebView. Finds the native view placeholders (elements with the class
// msd-native-view-holder, id = NativeView uuid) and reports their rects in page coordinates, in
// CSS pixels, to MSDHybridWebView.nativeViewHolderLocationsDidChange as a JSON object keyed by id.
// HybridWebView calls msdUpdateNativeViewHolders, msdSetNativeViewHolderHeight and
// msdSetNativeViewHolderWidth.
(function () {
    function reportNativeViewHolderLocations() {
        var locations = {};
        var holders = document.getElementsByClassName('msd-native-view-holder');
        for (var i = 0; i < holders.length; i++) {
            var rect = holders[i].getBoundingClientRect();
            locations[holders[i].id] = {
                left: Math.round(rect.left + window.pageXOffset),
                top: Math.round(rect.top + window.pageYOffset),
                width: Math.round(rect.width),
                height: Math.round(rect.height)
            };
        }
        MSDHybridWebView.nativeViewHolderLocationsDidChange(JSON.stringify(locations));
    }

    window.msdUpdateNativeViewHolders = reportNativeViewHolderLocations;

    window.msdSetNativeViewHolderHeight = function (uuid, height) {
        var holder = document.getElementById(uuid);
        if (holder) {
            holder.style.height = height;
            reportNativeViewHolderLocations();
        }
    };

    window.msdSetNativeViewHolderWidth = function (uuid, width) {
        var holder = document.getElementById(uuid);
        if (holder) {
            holder.style.width = width;
            reportNativeViewHolderLocations();
        }
    };

    // The script runs after the page markup, so the first report goes out at once; images and
    // fonts can still move the holders, so report again when they have loaded.
    window.addEventListener('load', reportNativeViewHolderLocations);
    window.addEventListener('resize', reportNativeViewHolderLocations);
    reportNativeViewHolderLocations();
})();
