// The account service that the pages talk to (in development: stubs/AccountServer.java, started with its port).
var ACCOUNT_SERVICE = 'http://localhost:8090';
