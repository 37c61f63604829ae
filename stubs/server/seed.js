// Stands in for the app's own server data: fills an EMPTY database with a small catalogue (class rules,
// clips with short tones made by ffmpeg, one special button, the version row, config keys, one user).
const { execFileSync } = require('child_process');
const fs = require('fs');
const os = require('os');
const path = require('path');
const Parse = require('parse/node');
const settings = require('./settings');

Parse.initialize(settings.appId, undefined, settings.masterKey);
Parse.serverURL = settings.serverURL;
const master = { useMasterKey: true };
const readOnly = { find: { '*': true }, get: { '*': true }, count: { '*': true },
  create: {}, update: {}, delete: {}, addField: {} };

// name, category (1-8), language (0 any, 1 en, 2 es), color (0-6), featured, popularSound, tags, score, popularScore
const CLIPS = [
  ['victory fanfare', 1, 1, 0, true, true, ['game', 'win'], 90, 40],
  ['game over', 1, 0, 1, false, true, ['game', 'lose'], 70, 55],
  ['dramatic chipmunk', 2, 1, 2, true, false, ['movie', 'drama'], 80, 10],
  ['suspense', 2, 2, 3, false, false, ['pelicula', 'tension'], 30, 5],
  ['door bell', 3, 0, 4, true, true, ['bell', 'door'], 60, 60],
  ['laser', 3, 0, 5, false, true, ['laser', 'sci-fi'], 50, 35],
  ['lullaby', 4, 1, 6, false, false, ['kids', 'sleep'], 20, 2],
  ['goal', 5, 2, 0, true, true, ['futbol', 'gol'], 85, 70],
  ['notification', 6, 0, 1, false, false, ['phone', 'ping'], 40, 15],
  ['rimshot', 7, 1, 2, true, true, ['drum', 'joke'], 95, 80],
  ['risa', 7, 2, 3, false, true, ['risa', 'humor'], 45, 30],
  ['piano chord', 8, 0, 4, false, false, ['piano', 'music'], 35, 12],
];

function ffmpeg(args) {
  execFileSync('ffmpeg', ['-loglevel', 'error', '-y'].concat(args));
}

async function upload(file, name, type) {
  const f = new Parse.File(name, { base64: fs.readFileSync(file).toString('base64') }, type);
  return f.save(master);
}

async function schemas() {
  const clips = new Parse.Schema('Clips');
  ['name', 'uploadedBy', 'uploadedByUser', 'searchstr', 'tag1', 'tag2', 'tag3', 'tag4'].forEach(c => clips.addString(c));
  ['color', 'liked', 'InapContentReports', 'score', 'popularScore', 'category', 'language', 'platform', 'plays']
    .forEach(c => clips.addNumber(c));
  ['featured', 'isImportedSound', 'appropriateContent', 'popularSound'].forEach(c => clips.addBoolean(c));
  clips.addFile('clip');
  clips.setCLP(readOnly);
  await clips.save();

  const sbs = new Parse.Schema('SpecialButtons');
  ['name', 'URLAndroid', 'text_EN', 'text_ES'].forEach(c => sbs.addString(c));
  ['enabledAndroid', 'hidesOnPress', 'alertOnPress'].forEach(c => sbs.addBoolean(c));
  ['row', 'column', 'tab'].forEach(c => sbs.addNumber(c));
  sbs.addFile('ButtonOff').addFile('ButtonOn');
  sbs.setCLP(readOnly);
  await sbs.save();

  const avc = new Parse.Schema('AndroidVersionConfig');
  ['buildVersion', 'uploadBlockedMessage', 'registerBlockedMessage', 'resetMailBlockedMessage']
    .forEach(c => avc.addNumber(c));
  ['uploadBlocked', 'updateAvailable', 'forceUpdate', 'messageAvailable', 'useUrlField', 'registerBlocked',
    'resetMailBlocked'].forEach(c => avc.addBoolean(c));
  avc.addString('messageStr').addString('url');
  avc.setCLP(readOnly);
  await avc.save();

  const reports = new Parse.Schema('Reports');
  reports.addString('clipID').addNumber('reason').addString('user');
  reports.setCLP({ find: {}, get: {}, count: {}, create: {}, update: {}, delete: {}, addField: {} });
  await reports.save();

  const users = new Parse.Schema('_User');
  users.addString('realusername');
  await users.update();
}

async function main() {
  if (await new Parse.Query('Clips').first(master)) {
    console.log('seed: database already filled');
    return;
  }
  await schemas();
  await Parse.Config.save({
    LocalCacheHours: 48,
    ValueForInappropriate: 25,
    NewButtonsRetrieveRange: 168,
    AdsSortingAndroid: ['admob', 'ironsource'],
    AdsRewardsSortingAndroid: ['admob', 'ironsource'],
  });

  const user = new Parse.User();
  user.set({ username: 'demo', password: 'demo1234', email: 'demo@example.com', realusername: 'Demo' });
  await user.signUp(null, master);
  user.set('emailVerified', true);
  await user.save(null, master);

  const tmp = fs.mkdtempSync(path.join(os.tmpdir(), 'ib-seed-'));
  const all = CLIPS.concat([['bad word', 7, 1, 5, false, false, ['rude'], 10, 1]]);
  for (let i = 0; i < all.length; i++) {
    const [name, category, language, color, featured, popularSound, tags, score, popularScore] = all[i];
    const file = path.join(tmp, `clip${i}.m4a`);
    ffmpeg(['-f', 'lavfi', '-i', `sine=frequency=${330 + 55 * i}:duration=1`, '-c:a', 'aac', file]);
    const clip = new Parse.Object('Clips');
    clip.set({
      name, category, language, color, featured, popularSound, score, popularScore,
      clip: await upload(file, `${name.replace(/\W+/g, '_')}.m4a`, 'audio/mp4'),
      liked: score % 7,
      plays: 0,
      isImportedSound: i % 2 === 0,
      appropriateContent: name !== 'bad word',
      InapContentReports: name === 'bad word' ? 40 : 0,
      uploadedBy: user.get('realusername'),
      uploadedByUser: user.id,
      platform: i % 3 === 0 ? 0 : 1,
      searchstr: [name].concat(tags).join(' ').toLowerCase(),
    });
    tags.forEach((t, k) => clip.set(`tag${k + 1}`, t));
    await clip.save(null, master);
  }

  const images = {};
  for (const [key, colour] of [['ButtonOn', 'green'], ['ButtonOff', 'gray']]) {
    const file = path.join(tmp, `${key}.png`);
    ffmpeg(['-f', 'lavfi', '-i', `color=c=${colour}:s=96x96`, '-frames:v', '1', file]);
    images[key] = await upload(file, `${key}.png`, 'image/png');
  }
  const special = new Parse.Object('SpecialButtons');
  special.set(Object.assign({
    enabledAndroid: true, name: 'special', hidesOnPress: false, alertOnPress: false,
    URLAndroid: 'https://company.example/', text_EN: 'Special', text_ES: 'Especial', row: 1, column: 2, tab: 1,
  }, images));
  await special.save(null, master);

  await new Parse.Object('AndroidVersionConfig').save({ buildVersion: 10060600 }, master);
  fs.rmSync(tmp, { recursive: true, force: true });
  console.log(`seed: ${all.length} clips, 1 special button, 1 version row, user demo`);
}

main().catch(e => {
  console.error(e);
  process.exit(1);
});
