// Stand-in for a mail server: Parse Server's email adapter (password reset mails) and the sender
// of the contact invitations in cloud/main.js. Instead of sending, it writes each message as a
// JSON file {to, subject, text} into mail/ beside this file.
const fs = require('fs');
const path = require('path');

let count = 0;

// Writes message as a JSON file into the folder of this name beside this file; the text-message
// stand-in writes its messages through it too.
function writeMessage(name, message) {
  const folder = path.join(__dirname, name);
  fs.mkdirSync(folder, { recursive: true });
  count += 1;
  const file = path.join(folder, `${Date.now()}-${process.pid}-${count}.json`);
  fs.writeFileSync(file, JSON.stringify(message, null, 2));
  return Promise.resolve();
}

function sendMail({ to, subject, text }) {
  return writeMessage('mail', { to, subject, text });
}

module.exports = { sendMail, writeMessage };
