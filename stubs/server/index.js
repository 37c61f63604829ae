// Stands in for the Instant Buttons app's own server side: parse-server on PostgreSQL with the app's cloud
// functions (cloud/main.js), a mail adapter writing files and the app-info endpoint the app's ApiClient calls.
const fs = require('fs');
const path = require('path');
const settings = require('./settings');

process.env.PARSE_SERVER_LOGS_FOLDER = process.env.PARSE_SERVER_LOGS_FOLDER || path.join(settings.stateDir, 'logs');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const FileMailAdapter = require('./mail-adapter');

const appInfo = require('./app-info.json');

async function main() {
  // the files adapter keeps files under ./files of the working folder
  fs.mkdirSync(settings.stateDir, { recursive: true });
  process.chdir(settings.stateDir);
  const server = new ParseServer({
    databaseURI: settings.databaseURI,
    appId: settings.appId,
    clientKey: settings.clientKey,
    restAPIKey: settings.clientKey,
    masterKey: settings.masterKey,
    masterKeyIps: ['127.0.0.1', '::1'],
    serverURL: settings.serverURL,
    publicServerURL: settings.serverURL,
    appName: 'Instant Buttons',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: settings.appId }),
    enableAnonymousUsers: true,
    enableInsecureAuthAdapters: false,
    fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    verifyUserEmails: true,
    emailAdapter: new FileMailAdapter(settings.mailDir),
    // the app shows resetpasswrongemail when a reset is asked for an address no account uses
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    // the app signs in by email through a query on _User.email from its (automatic) user, so users are
    // publicly readable and email is not hidden from signed-in clients (parse-server always keeps it in '*')
    enforcePrivateUsers: false,
    protectedFields: { _User: { '*': [], authenticated: [] } },
  });
  await server.start();

  const app = express();
  app.use('/parse', server.app);
  // app info (the app's RestApi: GET / ?app=<name>)
  app.get('/', (req, res) => {
    if (!req.query.app) {
      return res.status(400).json({ error: 'app is required' });
    }
    res.json({ skipReg: appInfo.skipReg });
  });
  app.listen(settings.port, '127.0.0.1', () => console.log(`parse-server on ${settings.serverURL}`));
}

main().catch(e => {
  console.error(e);
  process.exit(1);
});
