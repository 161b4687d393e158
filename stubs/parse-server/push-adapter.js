// Stand-in for the phone push service: Parse Server's push adapter. Instead of sending, it writes
// each push it is asked to send as a JSON file into push/ beside this file: the installations it
// goes to (with their user and channels) and the push data.
const fs = require('fs');
const path = require('path');

const folder = path.join(__dirname, 'push');
let count = 0;

function getValidPushTypes() {
  return ['android', 'ios'];
}

function send(body, installations) {
  fs.mkdirSync(folder, { recursive: true });
  count += 1;
  const file = path.join(folder, `${Date.now()}-${process.pid}-${count}.json`);
  const to = installations.map(installation => ({
    objectId: installation.objectId,
    installationId: installation.installationId,
    deviceType: installation.deviceType,
    user: installation.user,
    channels: installation.channels,
  }));
  fs.writeFileSync(file, JSON.stringify({ installations: to, data: body.data }, null, 2));
  return Promise.resolve(installations.map(installation => ({
    transmitted: true,
    device: { deviceType: installation.deviceType, deviceToken: installation.deviceToken },
  })));
}

module.exports = { getValidPushTypes, send };
