// Stands in for the app's mail service (verification and password-reset mails): each mail is written to
// a text file in MAIL_DIR instead of being sent.
const fs = require('fs');
const path = require('path');

class FileMailAdapter {
  constructor(dir) {
    this.dir = dir;
    fs.mkdirSync(dir, { recursive: true });
  }

  sendMail({ to, subject, text }) {
    const stamp = new Date().toISOString().replace(/[:.]/g, '-');
    const file = path.join(this.dir, `${stamp}-${String(to).replace(/[^\w@.-]/g, '_')}.txt`);
    fs.writeFileSync(file, `To: ${to}\nSubject: ${subject}\n\n${text}\n`);
    return Promise.resolve();
  }
}

module.exports = FileMailAdapter;
