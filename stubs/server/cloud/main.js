// Stands in for the Instant Buttons app's own cloud code: the cloud functions the app calls.
// Clips are read-only to clients, so every write here uses the master key.
const PAGE = 300;
const master = { useMasterKey: true };

function clipsQuery(params) {
  const q = new Parse.Query('Clips');
  q.lessThanOrEqualTo('platform', Number(params.platform || 1));
  if (Array.isArray(params.language) && params.language.length) {
    q.containedIn('language', params.language.map(Number));
  }
  q.limit(PAGE);
  q.skip(Number(params.skip || 0));
  return q;
}

async function clipById(id) {
  if (typeof id !== 'string' || !id) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'clipID is required');
  }
  return new Parse.Query('Clips').get(id, master);
}

Parse.Cloud.define('destacados', req => {
  const q = clipsQuery(req.params);
  q.equalTo('featured', true);
  q.descending('score');
  return q.find(master);
});

Parse.Cloud.define('populares', req => {
  const q = clipsQuery(req.params);
  q.equalTo('popularSound', true);
  q.descending('popularScore');
  return q.find(master);
});

Parse.Cloud.define('novedades', req => {
  const q = clipsQuery(req.params);
  q.descending('createdAt');
  return q.find(master);
});

Parse.Cloud.define('addlike', async req => {
  const clip = await clipById(req.params.clipID);
  clip.increment('liked');
  clip.increment('score');
  clip.increment('popularScore');
  await clip.save(null, master);
  return true;
});

Parse.Cloud.define('addTenPlays', async req => {
  const clip = await clipById(req.params.clipID);
  clip.increment('plays', 10);
  clip.increment('score');
  clip.increment('popularScore');
  await clip.save(null, master);
  return true;
});

// reasons: 1 wrong title, 2 wrong language, 3 bad quality, 4 inappropriate
Parse.Cloud.define('reportbtn', async req => {
  const reason = Number(req.params.reason);
  if (![1, 2, 3, 4].includes(reason)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'reason must be 1 to 4');
  }
  const clip = await clipById(req.params.clipID);
  const report = new Parse.Object('Reports');
  report.set({ clipID: clip.id, reason, user: req.user ? req.user.id : null });
  await report.save(null, master);
  if (reason === 4) {
    clip.increment('InapContentReports');
    await clip.save(null, master);
  }
  return true;
});

Parse.Cloud.define('uploadsound', async req => {
  const user = req.user;
  if (!user || (user.get('authData') || {}).anonymous) {
    throw new Parse.Error(Parse.Error.SESSION_MISSING, 'Only registered users can upload sounds');
  }
  if (!user.get('emailVerified')) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'MailNotConfirmed');
  }
  const config = await Parse.Config.get(master);
  if (config.get('SoundUploadDisabled')) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Sound upload is disabled');
  }
  const p = req.params;
  if (!(p.soundFile instanceof Parse.File) || !p.soundFile.url() || typeof p.name !== 'string' || !p.name.trim()) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'soundFile and name are required');
  }
  const name = p.name.trim().toLowerCase();
  const tags = ['tag1', 'tag2', 'tag3', 'tag4'].filter(t => typeof p[t] === 'string' && p[t]);
  const clip = new Parse.Object('Clips');
  clip.set({
    name,
    clip: p.soundFile,
    color: Number(p.color || 0),
    isImportedSound: !!p.importedSound,
    language: Number(p.language || 0),
    category: Number(p.category || 1),
    appropriateContent: p.appropriateContent !== false,
    uploadedBy: user.get('realusername') || user.get('username'),
    uploadedByUser: user.id,
    liked: 0,
    featured: false,
    popularSound: false,
    InapContentReports: 0,
    score: 0,
    popularScore: 0,
    plays: 0,
    platform: 1,
    searchstr: [name].concat(tags.map(t => p[t])).join(' ').toLowerCase(),
  });
  tags.forEach(t => clip.set(t, p[t].toLowerCase()));
  return clip.save(null, master);
});

Parse.Cloud.define('ResetEmail', async req => {
  if (!req.user) {
    throw new Parse.Error(Parse.Error.SESSION_MISSING, 'Not signed in');
  }
  const user = await new Parse.Query(Parse.User).get(req.user.id, master);
  if (!user.get('email')) {
    throw new Parse.Error(Parse.Error.EMAIL_MISSING, 'No email');
  }
  await Parse.User.requestEmailVerification(user.get('email'));
  return true;
});
