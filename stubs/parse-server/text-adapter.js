// Stand-in for a text-message (SMS) gateway: the sender of the contact invitations in cloud/main.js
// to cleaners who have a phone and no email. Instead of sending, it writes each message as a JSON
// file {to, text} into text/ beside this file.
const fs = require('fs');
const path = require('path');

const folder = path.join(__dirname, 'text');
let count = 0;

function sendText({ to, text }) {
  fs.mkdirSync(folder, { recursive: true });
  count += 1;
  const file = path.join(folder, `${Date.now()}-${process.pid}-${count}.json`);
  fs.writeFileSync(file, JSON.stringify({ to, text }, null, 2));
  return Promise.resolve();
}

module.exports = { sendText };
