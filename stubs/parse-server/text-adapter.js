// Stand-in for a text-message (SMS) gateway: the sender of the contact invitations in cloud/main.js
// to cleaners who have a phone and no email. Instead of sending, it writes each message as a JSON
// file {to, text} into text/ beside this file, as the mail stand-in does.
const { writeMessage } = require('./mail-adapter');

function sendText({ to, text }) {
  return writeMessage('text', { to, text });
}

module.exports = { sendText };
