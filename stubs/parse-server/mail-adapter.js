// Stand-in for a mail server: Parse Server's email adapter (password reset mails) and the sender
// of the contact invitations in cloud/main.js. Instead of sending, it writes each message as a
// JSON file {to, subject, text} into mail/ beside this file.
const fs = require('fs');
const path = require('path');

const folder = path.join(__dirname, 'mail');
let count = 0;

function sendMail({ to, subject, text }) {
  fs.mkdirSync(folder, { recursive: true });
  count += 1;
  const file = path.join(folder, `${Date.now()}-${process.pid}-${count}.json`);
  fs.writeFileSync(file, JSON.stringify({ to, subject, text }, null, 2));
  return Promise.resolve();
}

module.exports = { sendMail };
