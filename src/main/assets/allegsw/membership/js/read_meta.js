/* Reports the account name the membership page publishes once the member is signed in. */
(function () {
    var meta = document.querySelector('meta[name="account-name"]');
    if (meta && meta.content) {
        AndroidInterface.onDataFound(meta.content);
    }
})();
