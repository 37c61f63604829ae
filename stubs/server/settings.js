// Connection settings shared by the server (index.js) and the seed (seed.js).
const path = require('path');

const state = process.env.STATE_DIR || '/tmp/instantbuttons-server';
const port = Number(process.env.PORT || 1337);

module.exports = {
  appId: 'instantbuttons',
  clientKey: 'instantbuttons-client',
  masterKey: process.env.MASTER_KEY || 'instantbuttons-master-local',
  port,
  serverURL: `http://127.0.0.1:${port}/parse`,
  databaseURI: process.env.DATABASE_URI ||
    `postgres://instantbuttons:instantbuttons@127.0.0.1:${process.env.PGPORT || 5433}/instantbuttons`,
  stateDir: state,
  mailDir: process.env.MAIL_DIR || path.join(state, 'mail'),
};
