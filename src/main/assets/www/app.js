// The value of a query parameter, up to the next one named (URLs handed in by the app come unencoded).
function param(name, next) {
    var query = '&' + location.search.substring(1), start = query.indexOf('&' + name + '=');
    if (start < 0) return '';
    var value = query.substring(start + name.length + 2), end = next ? value.indexOf('&' + next + '=') : value.indexOf('&');
    if (end >= 0) value = value.substring(0, end);
    try { return decodeURIComponent(value); } catch (e) { return value; }
}
