// Cloud Code of the Parse Server stand-in: the Cloud functions the Properly app calls.
//
// Data links are plain strings, as in the app: usernames (Job.ownername, CleanerRequest.cleanername,
// JobRequest.AssignedTo) and objectIds (CleanerRequest.jobRequestId, JobProgress.JobRequestId).
// Classes keep Parse Server's default (public) class-level permissions, and objects the app creates
// keep the default public ACL. Objects made here get ACLs: UserAccess public read and the user's
// write; JobRequest (once requested) and CleanerRequest the owner's and the cleaner's access;
// Contact none (only Cloud Code reads it).
const crypto = require('crypto');
const mail = require('../mail-adapter');
const texts = require('../text-adapter');

const M = { useMasterKey: true };

// --- helpers -------------------------------------------------------------------------------------

function usersByUsername(usernames) {
  return new Parse.Query(Parse.User).containedIn('username', usernames).limit(1000).find(M);
}

function userByUsername(username) {
  return new Parse.Query(Parse.User).equalTo('username', username).first(M);
}

// The user whose email or phone is one of the given values (empty values are left out).
function userByEmailOrPhone(email, phone) {
  const queries = [];
  if (email) queries.push(new Parse.Query(Parse.User).equalTo('email', email));
  if (phone) queries.push(new Parse.Query(Parse.User).equalTo('phone', phone));
  if (queries.length === 0) return Promise.resolve(undefined);
  return Parse.Query.or(...queries).first(M);
}

async function objectsById(className, ids) {
  const objects = await new Parse.Query(className).containedIn('objectId', ids).limit(1000).find(M);
  const byId = {};
  objects.forEach(object => { byId[object.id] = object; });
  return byId;
}

function fullName(user) {
  return `${user.get('firstName')} ${user.get('lastName')}`;
}

// One UserAccess row per email (type 2) and phone (type 1) of the user; the login lookup, the
// new-contact check and the profile screen use them.
async function setUserAccess(user, email, phone) {
  for (const [type, value] of [[2, email], [1, phone]]) {
    if (!value) continue;
    let access = await new Parse.Query('UserAccess')
      .equalTo('username', user.get('username')).equalTo('type', type).first(M);
    if (!access) {
      access = new Parse.Object('UserAccess');
      const acl = new Parse.ACL();
      acl.setPublicReadAccess(true);
      acl.setWriteAccess(user.id, true);
      access.setACL(acl);
    }
    access.set({ username: user.get('username'), type, value });
    await access.save(null, M);
  }
}

// Pushes to the devices (installations) of these users through the push adapter.
function notify(usernames, data) {
  const query = new Parse.Query(Parse.Installation)
    .matchesQuery('user', new Parse.Query(Parse.User).containedIn('username', usernames))
    // Parse Server leaves out installations without a deviceToken unless the query names that
    // field. The stand-in push service needs no token, so name it with a condition all rows meet.
    .notEqualTo('deviceToken', '');
  return Parse.Push.send({ where: query, data }, M);
}

// The invitation of a cleaner who has no active account yet, by mail, or by text message to a
// cleaner who has a phone and no email.
function sendInvite(owner, user) {
  const email = user.get('email'), phone = user.get('phone');
  if (!email && !phone) return Promise.resolve();
  const text = `Hi ${user.get('firstName')},\n\n${fullName(owner)} added you as a cleaner on Properly.\n` +
    `Install the Properly app, tap Register and enter this ${email ? `email address (${email})` : `phone number (${phone})`} ` +
    'to activate your account and answer job requests.\n';
  if (!email) return texts.sendText({ to: phone, text });
  return mail.sendMail({ to: email, subject: `${fullName(owner)} invited you to Properly`, text });
}

// The entries getCleanerRequests2 returns, one per CleanerRequest, in the given order.
async function requestEntries(cleanerRequests) {
  const jobRequests = await objectsById('JobRequest', cleanerRequests.map(c => c.get('jobRequestId')));
  const jobs = await objectsById('Job', Object.values(jobRequests).map(r => r.get('jobId')));
  const properties = await objectsById('Property', Object.values(jobs).map(j => j.get('PropertyId')));
  const owners = {};
  (await usersByUsername(Object.values(jobs).map(j => j.get('ownername'))))
    .forEach(user => { owners[user.get('username')] = user; });
  const entries = [];
  for (const cleanerRequest of cleanerRequests) {
    const jobRequest = jobRequests[cleanerRequest.get('jobRequestId')];
    const job = jobRequest && jobs[jobRequest.get('jobId')];
    const property = job && properties[job.get('PropertyId')];
    const owner = job && owners[job.get('ownername')];
    if (!property || !owner) continue;
    // job goes as a plain map; the others as Parse objects.
    entries.push({ cleanerRequest, jobRequest, job: job.toJSON(), property, owner });
  }
  return entries;
}

// --- login and sign-up ---------------------------------------------------------------------------

// {value: email or phone, role: 1 owner | 2 cleaner} -> {username, firstName, lastName}. Runs before
// login. The client retries role 2 when the error text contains "Owner".
Parse.Cloud.define('usernameForAccess', async request => {
  const { value, role } = request.params;
  const byEmail = new Parse.Query(Parse.User).equalTo('email', value);
  const byPhone = new Parse.Query(Parse.User).equalTo('phone', value);
  const user = value ? await Parse.Query.or(byEmail, byPhone).equalTo('role', role).first(M) : undefined;
  if (!user) {
    throw role === 1 ? 'No Owner account was found for this email or phone' :
      'No cleaner account was found for this email or phone';
  }
  return { username: user.get('username'), firstName: user.get('firstName'), lastName: user.get('lastName') };
});

// {password, firstName, lastName, email, phone, photo?}: a new owner, for an invited email.
Parse.Cloud.define('signUpOwner', async request => {
  const { password, firstName, lastName, email, phone, photo } = request.params;
  const invite = email && await new Parse.Query('InvitedUser').equalTo('email', email).first(M);
  if (!invite) throw 'No invitation was found for this email address';
  const user = new Parse.User();
  user.set({ username: crypto.randomUUID().replace(/-/g, ''), password, firstName, lastName, role: 1 });
  if (email) user.set('email', email);
  if (phone) user.set('phone', phone);
  if (photo) user.set('photo', photo);
  await user.save(null, M);
  await setUserAccess(user, email, phone);
  return 'OK';
});

// {username, password, firstName, lastName, email?, phone?, photo?}: activates the cleaner account
// an owner made by adding a contact.
Parse.Cloud.define('activateCleaner', async request => {
  const { username, password, firstName, lastName, email, phone, photo } = request.params;
  const user = await new Parse.Query(Parse.User).equalTo('username', username).equalTo('role', 2).first(M);
  if (!user) throw 'This cleaner account was not found';
  if (user.get('active')) {
    throw 'This account is already active. Please sign in with your email address or phone number';
  }
  user.set({ password, firstName, lastName, active: true });
  if (email) user.set('email', email);
  if (phone) user.set('phone', phone);
  if (photo) user.set('photo', photo);
  await user.save(null, M);
  await setUserAccess(user, email, phone);
  return 'OK';
});

// {}: last-seen date of the caller.
Parse.Cloud.define('trackActivity', async request => {
  if (request.user) {
    request.user.set('lastSeen', new Date());
    await request.user.save(null, M);
  }
  return 'OK';
});

// --- owner: contacts ----------------------------------------------------------------------------

// {firstName, lastName, email, phone, sendInvite} -> {user}: the account with that email or phone,
// or a new cleaner account waiting for activation, added to the caller's contacts.
Parse.Cloud.define('addContact2', async request => {
  const { firstName, lastName, email, phone, sendInvite: invite } = request.params;
  const owner = request.user;
  let user = await userByEmailOrPhone(email, phone);
  if (!user) {
    user = new Parse.User();
    user.set({
      username: crypto.randomUUID().replace(/-/g, ''), password: crypto.randomUUID(),
      firstName, lastName, role: 2, active: false,
    });
    if (email) user.set('email', email);
    if (phone) user.set('phone', phone);
    await user.save(null, M);
    await setUserAccess(user, email, phone);
  }
  const contact = await new Parse.Query('Contact').equalTo('ownername', owner.get('username'))
    .equalTo('cleanername', user.get('username')).first(M);
  if (!contact) {
    const newContact = new Parse.Object('Contact', { ownername: owner.get('username'), cleanername: user.get('username') });
    newContact.setACL(new Parse.ACL());
    await newContact.save(null, M);
  }
  if (invite) await sendInvite(owner, user);
  return { user };
});

// {cleanername}: takes that cleaner out of the caller's contacts.
Parse.Cloud.define('removeContact', async request => {
  const contacts = await new Parse.Query('Contact').equalTo('ownername', request.user.get('username'))
    .equalTo('cleanername', request.params.cleanername).find(M);
  await Parse.Object.destroyAll(contacts, M);
  return 'OK';
});

// {} -> [_User]: the caller's contacts.
Parse.Cloud.define('listContacts', async request => {
  const contacts = await new Parse.Query('Contact').equalTo('ownername', request.user.get('username'))
    .limit(1000).find(M);
  return usersByUsername(contacts.map(contact => contact.get('cleanername')));
});

// --- owner: job requests ------------------------------------------------------------------------

// {jobRequestId, email, phone, cleaners: [username]}: one CleanerRequest (status 1 unviewed) per
// cleaner for the JobRequest the app has just saved, which is linked to the caller here. Each
// cleaner gets a push; cleaners without an active account get the invitation mail.
Parse.Cloud.define('requestCleaner', async request => {
  const owner = request.user;
  const jobRequest = await new Parse.Query('JobRequest').get(request.params.jobRequestId, M);
  const cleaners = await usersByUsername(request.params.cleaners);
  const requestAcl = new Parse.ACL(owner);
  cleaners.forEach(cleaner => requestAcl.setReadAccess(cleaner.id, true));
  jobRequest.set('ownername', owner.get('username'));
  jobRequest.setACL(requestAcl);
  const cleanerRequests = cleaners.map(cleaner => {
    const cleanerRequest = new Parse.Object('CleanerRequest', {
      jobRequestId: jobRequest.id, cleanername: cleaner.get('username'), status: 1,
    });
    const acl = new Parse.ACL(cleaner);
    acl.setReadAccess(owner.id, true);
    cleanerRequest.setACL(acl);
    return cleanerRequest;
  });
  await Parse.Object.saveAll([jobRequest, ...cleanerRequests], M);
  for (const cleaner of cleaners) {
    if (cleaner.get('active') === false) await sendInvite(owner, cleaner);
  }
  await notify(cleaners.map(cleaner => cleaner.get('username')), {
    alert: `${fullName(owner)} sent you a new job request`, jobRequestId: jobRequest.id,
  });
  return 'OK';
});

// {jobRequestId}: the owner cancels a request that has not started.
Parse.Cloud.define('cancelJobRequest', async request => {
  const jobRequest = await new Parse.Query('JobRequest').get(request.params.jobRequestId, M);
  const started = await new Parse.Query('JobProgress').equalTo('JobRequestId', jobRequest.id)
    .equalTo('IsJobStarted', true).first(M);
  if (started) throw 'A job that is in progress cannot be cancelled';
  jobRequest.set('Status', 'Cancelled');
  const cleanerRequests = await new Parse.Query('CleanerRequest').equalTo('jobRequestId', jobRequest.id).find(M);
  cleanerRequests.forEach(cleanerRequest => cleanerRequest.set('status', 5));
  await Parse.Object.saveAll([jobRequest, ...cleanerRequests], M);
  return 'OK';
});

// {username} -> [{cleanerRequest, jobRequest, job, property, owner}]. For an owner (role 1): the
// CleanerRequests of the owner's JobRequests, those of one JobRequest next to each other. For a
// cleaner: the cleaner's own CleanerRequests.
Parse.Cloud.define('getCleanerRequests2', async request => {
  const username = request.user.get('username');
  const query = new Parse.Query('CleanerRequest').ascending('jobRequestId').limit(1000);
  if (request.user.get('role') === 1) {
    query.matchesKeyInQuery('jobRequestId', 'objectId',
      new Parse.Query('JobRequest').equalTo('ownername', username).limit(1000));
  } else {
    query.equalTo('cleanername', username);
  }
  return requestEntries(await query.find(M));
});

// --- cleaner -----------------------------------------------------------------------------------

// {cleanerRequestId, note, accept}: the cleaner accepts or declines a request, or gives back an
// accepted job (accept false). The owner gets a push.
Parse.Cloud.define('acceptCleanerRequest', async request => {
  const { cleanerRequestId, note, accept } = request.params;
  const me = request.user.get('username');
  const cleanerRequest = await new Parse.Query('CleanerRequest').get(cleanerRequestId, M);
  const jobRequest = await new Parse.Query('JobRequest').get(cleanerRequest.get('jobRequestId'), M);
  const mine = jobRequest.get('AssignedTo') === me;
  if (jobRequest.get('Status') === 'Cancelled') {
    // Giving back a job the owner has cancelled: there is nothing left to give back.
    if (mine && !accept) return 'OK';
    throw 'Request cancelled by owner';
  }
  if (accept) {
    if (jobRequest.get('AssignedTo') && !mine) throw 'Accepted by other user';
    jobRequest.set({ AssignedTo: me, Status: 'Accepted' });
    cleanerRequest.set('status', 3);
  } else {
    if (mine) {
      const started = await new Parse.Query('JobProgress').equalTo('JobRequestId', jobRequest.id)
        .equalTo('IsJobStarted', true).first(M);
      if (started) throw 'A job that has started cannot be cancelled';
      jobRequest.unset('AssignedTo');
      jobRequest.unset('Status');
    }
    cleanerRequest.set('status', 2);
  }
  cleanerRequest.set('note', note);
  await Parse.Object.saveAll([cleanerRequest, jobRequest], M);
  await notify([jobRequest.get('ownername')], {
    alert: `${fullName(request.user)} ${accept ? 'accepted' : 'declined'} your job request`,
    jobRequestId: jobRequest.id,
  });
  return 'OK';
});

// {jobProgressId, type, data: {cleaner, property}}: pushes to the owner of the job in progress.
Parse.Cloud.define('sendNotification', async request => {
  const { jobProgressId, type, data } = request.params;
  if (!jobProgressId) return 'OK';
  const jobProgress = await new Parse.Query('JobProgress').get(jobProgressId, M);
  const job = await new Parse.Query('Job').get(jobProgress.get('JobId'), M);
  const alert = type === 'OWNER_PROBLEM_REPORTED' ?
    `${data.cleaner} reported a problem at ${data.property || 'your property'}` : type;
  await notify([job.get('ownername')], Object.assign({ alert, type }, data));
  return 'OK';
});
