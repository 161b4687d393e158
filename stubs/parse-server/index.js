// Stand-in for the Properly app's backend: Parse Server 8 on PostgreSQL at http://localhost:1337/parse,
// with Cloud Code (cloud/main.js), files on disk (files/), a mail stand-in (mail/), a text-message
// stand-in (text/), a push stand-in (push/) and, on the same server, a stand-in for Google's
// Translate v2 REST API.
// Started by start.sh.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const { detect } = require('tinyld');
const mailAdapter = require('./mail-adapter');
const pushAdapter = require('./push-adapter');

// The files adapter and the mail and push stand-ins write into folders beside this file.
process.chdir(__dirname);

const port = Number(process.env.PORT || 1337);
const serverURL = `http://localhost:${port}/parse`;

const server = new ParseServer({
  appName: 'Properly',
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'properly-master-key',
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://properly:properly@localhost:5432/properly',
  serverURL,
  publicServerURL: serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: new FSFilesAdapter(),
  emailAdapter: mailAdapter,
  push: { adapter: pushAdapter },
  // The app creates its classes from the client (JobRequest, Property, AndroidTryCatch, ...).
  allowClientClassCreation: true,
  // The sign-up photo is uploaded before the user has logged in.
  fileUpload: { enableForPublic: true },
});

// Google Translate v2 stand-in: same params (q, target, key, format, source) and the same JSON
// shape. No translation can be had here, so each text comes back as it was sent, with the language
// it is written in.
function translate(req, res) {
  const params = Object.assign({}, req.body, req.query);
  const texts = [].concat(params.q || '');
  res.json({
    data: {
      translations: texts.map(text => {
        let language = detect(text) || 'und';
        if (language === 'zh') language = 'zh-CN';
        return { translatedText: text, detectedSourceLanguage: language };
      }),
    },
  });
}

async function main() {
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.get('/language/translate/v2', translate);
  app.post('/language/translate/v2', express.urlencoded({ extended: false }), express.json(), translate);
  app.listen(port, () => console.log(`Parse Server stand-in running on ${serverURL}`));
}

main().catch(error => {
  console.error(error);
  process.exit(1);
});
