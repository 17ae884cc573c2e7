// Stand-in for the app's backend, which cannot be had: the JSON API that callbacks/ApiCalls calls, the web
// pages the app opens (web/ and the pages below), Cloudinary's unsigned upload endpoint and the socket.io
// relay that analytics/SocketClient connects to. Everything is kept in memory, loaded from data.json at
// start and again on POST /test/reset. Replies: {"status": "success", ...} or, when the server refuses,
// an HTTP 4xx with {"status": "error", "Message": "..."}; list replies are bare JSON arrays.
const fs = require('fs');
const path = require('path');
const http = require('http');
const express = require('express');
const multer = require('multer');
const PDFDocument = require('pdfkit');
const { Server } = require('socket.io');

let db, uploads;
function load() {
    db = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
    uploads = new Map();
}
load();

const app = express();
app.use(express.json({ limit: '20mb' }));
app.use(express.urlencoded({ extended: false }));

//region Helpers
const key = e => String(e || '').trim().toLowerCase();
const base = req => `http://${req.headers.host}`;
const now = () => Date.now();
const ok = (res, body) => res.json({ status: 'success', ...body });
const refuse = (res, code, Message) => res.status(code).json({ status: 'error', Message });
const esc = s => String(s == null ? '' : s).replace(/[&<>"']/g, c => `&#${c.charCodeAt(0)};`);
const day = sec => new Date(sec * 1000).toISOString().slice(0, 10);
const nextId = list => list.reduce((m, o) => Math.max(m, o.id), 0) + 1;

// Credentials come in the body ({email, password} or {partneremail, partnerpassword}) or, for calls whose
// request model has none, in the query string.
function account(list, src) {
    const email = key(src.email !== undefined ? src.email : src.partneremail);
    const password = src.password !== undefined ? src.password : src.partnerpassword;
    return list.find(t => t.email === email && t.password === password);
}
const guard = list => fn => (req, res) => {
    const src = req.body && (req.body.email !== undefined || req.body.partneremail !== undefined) ? req.body : req.query;
    const who = account(list(), src);
    if (!who) return refuse(res, 401, 'The e-mail or password is wrong.');
    fn(who, req.body || {}, req, res);
};
const T = guard(() => db.teachers);
const P = guard(() => db.partners);
const TP = guard(() => db.teachers.concat(db.partners));

const dataOf = email => db.appData[email] || (db.appData[email] = {
    PaxisData: { Classes: [], Songs: [], PrizesBlackList: [], PrizesFavoriteList: [] }, PaxisGame: { Games: [] } });
const ownClasses = email => dataOf(email).PaxisData.Classes.filter(c => !c.isShared);
const publicTeacher = t => { const { password, ...rest } = t; return rest; };
const sharedWith = email => db.teachers.flatMap(owner => ownClasses(owner.email)
    .filter(c => (db.shares[c.GUID] || []).includes(email)).map(cls => ({ owner, cls })));
const findClass = guid => db.teachers.flatMap(owner => ownClasses(owner.email).map(cls => ({ owner, cls })))
    .find(o => o.cls.GUID === guid);
const studentIn = (classes, code) => classes.flatMap(c => c.Students || []).find(s => s.Code === code);
const sameSchool = (a, b) => (a.schools || []).some(s => (b.schools || []).some(o => o.SchoolID === s.SchoolID));

function pdf(res, title, lines) {
    const doc = new PDFDocument({ compress: false });
    res.type('application/pdf');
    doc.pipe(res);
    doc.fontSize(18).text(title).moveDown().fontSize(11);
    lines.forEach(l => doc.text(l));
    doc.end();
}

function page(res, title, body, code = 200) {
    res.status(code).type('html').send(`<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width"><title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>${body}</body></html>`);
}
//endregion

//region Account
app.post('/api/login', (req, res) => {
    const b = req.body, t = account(b.isPartner ? db.partners : db.teachers, b);
    if (!t) return refuse(res, 401, 'The e-mail or password is wrong.');
    const refusal = db.loginRefusals[t.email];
    if (refusal) return res.status(403).json(refusal);
    const school = ((t.schools || [])[0] || {}).SchoolName || 'none';
    ok(res, { Message: `Welcome, ${t.Name}. Your school: ${school}.`, ...db.support, teacher: t,
        LastAppGUID: db.lastAppGuid[t.email] || '' });
});
app.post('/api/terms', T((t, b, req, res) => {
    t.tou_accepted = 1;
    ok(res, { Message: `Thank you, ${t.Name}. The terms of use are accepted.` });
}));
app.post('/api/password', (req, res) => {
    const email = key(req.body.email), t = (req.body.isPartner ? db.partners : db.teachers).find(o => o.email === email);
    if (!t) return refuse(res, 404, 'No account uses this e-mail.');
    ok(res, { Message: `Your password was sent to ${t.email}.` });
});
//endregion

//region App data, transactions
app.post('/api/appdata', T((t, b, req, res) => {
    const d = dataOf(t.email), cc = (((t.schools || [])[0] || {}).countries || {}).CountryCode;
    const Classes = ownClasses(t.email).concat(sharedWith(t.email)
        .map(({ owner, cls }) => ({ ...cls, isShared: true, sharedBy: owner.Name })));
    ok(res, { LastAppGUID: db.lastAppGuid[t.email] || '',
        JsonAppData: { PaxisData: { ...d.PaxisData, Teacher: t, Classes }, PaxisGame: d.PaxisGame },
        state: db.states[cc] || Object.values(db.states)[0], ConversationsTemplates: db.templates[t.email] || [] });
}));
app.post('/api/appdata/games', T((t, b, req, res) => {
    const games = dataOf(t.email).PaxisGame.Games.map(g => ({ ...g, teacher: publicTeacher(t) }));
    sharedWith(t.email).forEach(({ owner, cls }) => dataOf(owner.email).PaxisGame.Games
        .filter(g => g.ClassGUID === cls.GUID).forEach(g => games.push({ ...g, teacher: publicTeacher(owner) })));
    ok(res, { games });
}));
app.post('/api/appdata/save', T((t, b, req, res) => {
    if (!b.JsonAppData || !b.JsonAppData.PaxisData) return refuse(res, 400, 'No app data was sent.');
    db.appData[t.email] = { PaxisData: b.JsonAppData.PaxisData, PaxisGame: b.JsonAppData.PaxisGame || { Games: [] } };
    db.lastAppGuid[t.email] = b.AppGUID;
    ok(res, { Message: 'Your data is saved.' });
}));
app.post('/api/transactions', T((t, b, req, res) => {
    const d = dataOf(t.email), list = b.transactions || [];
    // Applied in order: the same object may come several times.
    for (const x of list) {
        if (x.object === 'Class' || x.object === 'Game') {
            const items = x.object === 'Class' ? d.PaxisData.Classes : d.PaxisGame.Games;
            const i = items.findIndex(o => o.GUID === x.GUID);
            if (x.operation === 'Delete') { if (i >= 0) items.splice(i, 1); }
            else if (i >= 0) items[i] = x.data;
            else items.push(x.data);
        } else if (x.object === 'PrizesBlackList' || x.object === 'PrizesFavoriteList') {
            d.PaxisData[x.object] = x.data;
        } else {
            return refuse(res, 400, `Unknown object ${x.object}.`);
        }
    }
    ok(res, { Message: `${list.length} changes saved.` });
}));
//endregion

//region Songs and files
const song = req => db.songs.find(s => s.id === Number(req.params.id));
app.post('/api/songs', T((t, b, req, res) => res.json(db.songs)));
app.post('/api/songs/:id', T((t, b, req, res) => {
    const s = song(req);
    if (!s) return refuse(res, 404, 'No such song.');
    res.json({ ...s, presigned_url: `${base(req)}/files/${encodeURIComponent(s.filename)}` });
}));
app.post('/api/songs/:id/played', T((t, b, req, res) => {
    if (!song(req)) return refuse(res, 404, 'No such song.');
    const k = `${t.email} ${req.params.id}`;
    db.songPlays[k] = (db.songPlays[k] || 0) + 1;
    res.json({ status: 'success', message: `Played ${db.songPlays[k]} times.` });
}));
app.get('/files/:name', (req, res) => {
    const up = uploads.get(req.params.name);
    if (up) return res.type(up.mimetype).send(up.buffer);
    res.sendFile(req.params.name, { root: path.join(__dirname, 'files') }, err => err && res.sendStatus(404));
});

// Cloudinary's unsigned upload (multipart, field "file"); the file is served back from /files.
const upload = multer({ storage: multer.memoryStorage() });
app.post('/v1_1/:cloud/:type/upload', upload.single('file'), (req, res) => {
    if (!req.file) return res.status(400).json({ error: { message: 'Missing file' } });
    const public_id = `upload-${uploads.size + 1}`;
    const format = (path.extname(req.file.originalname || '') || '.jpg').slice(1).toLowerCase();
    uploads.set(`${public_id}.${format}`, req.file);
    const url = `${base(req)}/files/${public_id}.${format}`;
    res.json({ public_id, version: 1, signature: '', format, resource_type: req.params.type, bytes: req.file.size,
        type: 'upload', created_at: new Date().toISOString(), url, secure_url: url,
        original_filename: path.basename(req.file.originalname || public_id, path.extname(req.file.originalname || '')) });
});
//endregion

//region Prizes
app.post('/api/prizes', T((t, b, req, res) => ok(res, {
    prizes: db.prizes.filter(p => p.Approved === 1 || key(p.TeacherEMail) === t.email), tags: db.tags })));
app.post('/api/prizes/submit', T((t, b, req, res) => {
    const p = b.Prize;
    if (!p || !p.Name) return refuse(res, 400, 'The prize needs a name.');
    db.prizes.push({ ...p, Approved: 0, TeacherEMail: t.email });
    ok(res, { Message: `Thank you. "${p.Name}" was sent for review.` });
}));
//endregion

//region Students, classes, sharing
app.post('/api/students/code', T((t, b, req, res) => {
    const used = new Set(db.studentCodes.concat(db.teachers.flatMap(o => ownClasses(o.email))
        .flatMap(c => c.Students || []).map(s => s.Code)));
    let code;
    do code = Math.random().toString(36).slice(2, 8).toUpperCase(); while (code.length < 6 || used.has(code));
    db.studentCodes.push(code);
    ok(res, { Code: code });
}));
app.post('/api/students/codes', T((t, b, req, res) => pdf(res, `Student codes: ${b.classname}`,
    (b.codes || []).map(c => {
        const s = studentIn(ownClasses(t.email), c);
        return s ? `${c}   ${s.StudentName} ${s.StudentLastName}` : c;
    }))));
app.post('/api/schools/:school/teachers/:classGuid', T((t, b, req, res) => res.json(db.teachers
    .filter(o => o !== t && (o.schools || []).some(s => s.SchoolID === Number(req.params.school)))
    .map(o => ({ name: o.Name, email: o.email, shared: (db.shares[req.params.classGuid] || []).includes(o.email) })))));
app.post('/api/classes/:classGuid/share', T((t, b, req, res) => {
    if (!ownClasses(t.email).some(c => c.GUID === req.params.classGuid)) return refuse(res, 404, 'This class is not on the server yet.');
    db.shares[req.params.classGuid] = (b.teachers || []).map(key);
    ok(res, { Message: `The class is shared with ${db.shares[req.params.classGuid].length} teachers.` });
}));
//endregion

//region Conversations, templates, notifications
const mine = t => db.conversations.filter(c => c.owner === t.email);
const unread = c => c.messages.filter(m => !m.from_teacher && !m.readed).length;
const conversation = (t, id, res) => {
    const c = mine(t).find(o => o.id === Number(id));
    if (!c) refuse(res, 404, 'No such conversation.');
    return c;
};
const messageOut = (t, m) => {
    const { studentCode, ...out } = m, s = studentIn(ownClasses(t.email), studentCode);
    if (s) out.student = { Code: s.Code, StudentName: s.StudentName, StudentLastName: s.StudentLastName, TeacherEMail: t.email };
    return out;
};
app.post('/api/conversations/unread', T((t, b, req, res) =>
    ok(res, { unread_count: mine(t).reduce((n, c) => n + unread(c), 0) })));
app.post('/api/conversations', T((t, b, req, res) => res.json(mine(t).slice().reverse().map(c => {
    const m = c.messages[c.messages.length - 1];
    return { id: c.id, unread_count: unread(c), class_name: c.class_name, subject: c.subject, created_at: c.created_at,
        last_message: { guardian: m.guardian, student: studentIn(ownClasses(t.email), m.studentCode),
            message: { id: m.id, date: m.date, text: m.text, readed: m.readed, from_teacher: m.from_teacher, urls: m.urls } } };
}))));
app.post('/api/conversations/new', T((t, b, req, res) => {
    const classes = ownClasses(t.email);
    const students = classes.filter(c => (b.classes || []).includes(c.GUID)).flatMap(c => c.Students || [])
        .concat((b.students || []).map(code => studentIn(classes, code)).filter(Boolean));
    if (!(b.guardians || []).length && !students.some(s => (s.Guardians || []).length)) {
        return refuse(res, 422, 'No guardian can receive this note.');
    }
    const id = nextId(db.conversations), created_at = now();
    db.conversations.push({ id, owner: t.email, class_name: b.class_name, subject: b.subject, created_at,
        classes: b.classes || [], students: b.students || [], guardians: b.guardians || [],
        messages: [{ id: nextId(db.conversations.flatMap(c => c.messages)), date: created_at, level: 0, text: b.message_text,
            readed: 0, from_teacher: 1, reply_allowed: 0, urls: b.message_urls || [] }] });
    ok(res, { id, class_name: b.class_name, subject: b.subject, sender: t.Name, created_at });
}));
app.post('/api/conversations/read', T((t, b, req, res) => {
    const c = conversation(t, b.conversation_id, res);
    if (!c) return;
    c.messages.forEach(m => { if (!m.readed) m.readed = now(); });
    ok(res, { Message: 'The conversation is read.' });
}));
app.post('/api/conversations/messages', T((t, b, req, res) => {
    const c = conversation(t, b.conversation_id, res);
    if (!c) return;
    const to = c.messages.find(m => m.id === b.message_id);
    c.messages.push({ id: nextId(db.conversations.flatMap(o => o.messages)), date: now(), level: to ? Math.min(to.level + 1, 2) : 0,
        text: b.text, readed: now(), from_teacher: 1, reply_allowed: 0, urls: b.urls || [] });
    res.json(c.messages.map(m => ({ id: m.id, date: m.date, text: m.text, readed: m.readed, from_teacher: m.from_teacher, urls: m.urls })));
}));
app.post('/api/conversations/:id', T((t, b, req, res) => {
    const c = conversation(t, req.params.id, res);
    if (c) res.json(c.messages.map(m => messageOut(t, m)));
}));
app.post('/api/conversations/:id/delete', T((t, b, req, res) => {
    const c = conversation(t, req.params.id, res);
    if (!c) return;
    db.conversations.splice(db.conversations.indexOf(c), 1);
    ok(res, { Message: 'The conversation is deleted.' });
}));
app.post('/api/conversations/:id/info', T((t, b, req, res) => {
    const c = conversation(t, req.params.id, res);
    if (!c) return;
    const own = ownClasses(t.email), classes = own.filter(o => c.classes.includes(o.GUID));
    const students = c.students.map(code => studentIn(own, code)).filter(Boolean);
    const guardians = c.guardians.map(g => {
        const s = studentIn(own, g.code) || {}, o = (s.Guardians || []).find(x => key(x.email) === key(g.email)) || {};
        return { Code: g.code, FirstName: o.FirstName, LastName: o.LastName, Role: o.Role, StudentName: s.StudentName, StudentLastName: s.StudentLastName };
    });
    const recipients = classes.flatMap(o => o.Students || []).concat(students).flatMap(s => (s.Guardians || [])
        .map(g => ({ Code: s.Code, FirstName: g.FirstName, LastName: g.LastName, Role: g.Role, StudentName: s.StudentName, StudentLastName: s.StudentLastName })));
    res.json({ className: c.class_name, classes: classes.map(o => ({ Name: o.Name })),
        students: students.map(s => ({ Code: s.Code, StudentName: s.StudentName, StudentLastName: s.StudentLastName })),
        guardians: guardians.map(g => ({ Code: g.Code, FirstName: g.FirstName, LastName: g.LastName, Role: g.Role })),
        recipients: recipients.concat(guardians) });
}));

const templates = t => db.templates[t.email] || (db.templates[t.email] = []);
app.post('/api/templates', T((t, b, req, res) => {
    templates(t).push({ id: nextId(Object.values(db.templates).flat()), Category: b.Category, Template: b.Template });
    ok(res, { Message: 'The template is added.', ConversationsTemplates: templates(t) });
}));
app.post('/api/templates/:id', T((t, b, req, res) => {
    const o = templates(t).find(x => x.id === Number(req.params.id));
    if (!o) return refuse(res, 404, 'No such template.');
    Object.assign(o, { Category: b.Category, Template: b.Template });
    ok(res, { Message: 'The template is changed.', ConversationsTemplates: templates(t) });
}));
app.post('/api/templates/:id/delete', T((t, b, req, res) => {
    db.templates[t.email] = templates(t).filter(x => x.id !== Number(req.params.id));
    ok(res, { Message: 'The template is deleted.', ConversationsTemplates: templates(t) });
}));

app.post('/api/notifications', T((t, b, req, res) => ok(res, { pushnotifications: db.notifications
    .filter(n => n.to === '*' || n.to === t.email).map(({ to, ...n }) => n) })));
//endregion

//region Survey (reports are PDF and web page; the survey itself is a web page)
const surveysOf = (email, from, to) => db.surveys.filter(s => s.email === email && s.Date >= Number(from) && s.Date <= Number(to));
const average = s => (s.Answers.reduce((a, n) => a + Number(n), 0) / (s.Answers.length || 1)).toFixed(1);
const surveyLine = (s, condensed) => `${day(s.Date)}  ` + (condensed ? `average ${average(s)}`
    : s.Answers.map((a, i) => `${db.surveyQuestions[i]} ${a}`).join('; ')) + (s.Notes ? `  Note: ${s.Notes}` : '');
app.post('/api/survey/report', T((t, b, req, res) => {
    const condensed = req.query.condensed === '1';
    pdf(res, `Implementation survey (${condensed ? 'condensed' : 'complete'}): ${t.Name}, ${day(req.query.from)} to ${day(req.query.to)}`,
        surveysOf(t.email, req.query.from, req.query.to).map(s => surveyLine(s, condensed)));
}));
app.post('/api/survey/note', T((t, b, req, res) => {
    const s = db.surveys.find(o => o.email === t.email && o.SurveyID === String(b.SurveyID));
    if (!s) return refuse(res, 404, 'No such survey.');
    s.Notes = b.Notes;
    ok(res, { Message: 'The note is saved.' });
}));

app.get('/web/survey.html', (req, res) => {
    const t = db.teachers.find(o => o.email === key(req.query.email));
    if (!t) return page(res, 'Implementation survey', '<p>No account uses this e-mail.</p>', 404);
    const options = [''].concat([1, 2, 3, 4, 5]).map(n => `<option>${n}</option>`).join('');
    // Every change asks for modified.html and saving posts to saved.html: the app watches for both.
    page(res, 'Implementation survey', `<form method="post" action="saved.html">
<input type="hidden" name="email" value="${esc(t.email)}">
${db.surveyQuestions.map((q, i) => `<p><label>${esc(q)} <select name="a${i}" required onchange="fetch('modified.html')">${options}</select></label></p>`).join('\n')}
<p><button type="submit">Save</button></p></form>`);
});
app.get('/web/modified.html', (req, res) => res.sendStatus(204));
app.post('/web/saved.html', (req, res) => {
    const t = db.teachers.find(o => o.email === key(req.body.email));
    if (!t) return page(res, 'Implementation survey', '<p>No account uses this e-mail.</p>', 404);
    db.surveys.push({ SurveyID: String(db.surveys.reduce((m, s) => Math.max(m, Number(s.SurveyID)), 0) + 1), email: t.email,
        Date: Math.floor(now() / 1000), Answers: db.surveyQuestions.map((q, i) => Number(req.body[`a${i}`])), Notes: '' });
    page(res, 'Implementation survey', '<p>Saved. Thank you.</p>');
});
app.get('/web/survey-report.html', (req, res) => {
    const q = req.query, t = account(db.teachers, q), condensed = q.type === 'condensed';
    if (!t) return page(res, 'Survey report', '<p>The e-mail or password is wrong.</p>', 401);
    const rows = surveysOf(t.email, q.from, q.to).map(s => `<tr><td>${day(s.Date)}</td>` + (condensed ? `<td>${average(s)}</td>`
        : s.Answers.map(a => `<td>${esc(a)}</td>`).join('')) + `<td id="note-${esc(s.SurveyID)}">${esc(s.Notes)}</td>
<td><a id="edit-${esc(s.SurveyID)}" href="editNote.html?SurveyID=${encodeURIComponent(s.SurveyID)}&amp;Notes=${encodeURIComponent(s.Notes)}">Edit note</a></td></tr>`);
    page(res, `Survey report (${condensed ? 'condensed' : 'complete'})`, `<p>${esc(t.Name)}, ${day(q.from)} to ${day(q.to)}</p>
<table border="1"><tr><th>Date</th>${condensed ? '<th>Average</th>' : db.surveyQuestions.map(x => `<th>${esc(x)}</th>`).join('')}<th>Note</th><th></th></tr>
${rows.join('\n') || '<tr><td colspan="9">No surveys in this period.</td></tr>'}</table>
<script>
function changeNote(surveyId, note) {
    document.getElementById('note-' + surveyId).textContent = note;
    document.getElementById('edit-' + surveyId).href = 'editNote.html?SurveyID=' + encodeURIComponent(surveyId) + '&Notes=' + encodeURIComponent(note);
}
</script>`);
});
//endregion

//region Partners: teacher grants and visits
const grantOf = (t, withPassword) => ({ email: t.email, Name: t.Name, FirstName: t.FirstName, LastName: t.LastName,
    SchoolName: ((t.schools || [])[0] || {}).SchoolName || '', ...(withPassword ? { password: t.password } : {}) });
const granted = p => db.teachers.filter(t => (db.grants[p.email] || []).includes(t.email));
app.post('/api/partner/teachers', P((p, b, req, res) => ok(res, {
    granted: granted(p).map(t => grantOf(t, true)),
    notgranted: db.teachers.filter(t => sameSchool(t, p) && !granted(p).includes(t)).map(t => grantOf(t, false)) })));
app.post('/api/partner/grants', P((p, b, req, res) => {
    db.grants[p.email] = (b.teachers || []).map(key);
    ok(res, { Message: `${db.grants[p.email].length} teachers granted.` });
}));
app.post('/api/partner/visits/teachers', P((p, b, req, res) => ok(res, { purposes: db.purposes,
    teachers: granted(p).map(t => ({ Name: t.Name, email: t.email, Classes: ownClasses(t.email).map(c => ({ Name: c.Name, ClassGUID: c.GUID })) })) })));
const visitOf = (p, id, res) => {
    const v = db.visits.find(o => o.partner === p.email && o.id === Number(id));
    if (!v) refuse(res, 404, 'No such visit.');
    return v;
};
const visitFields = ({ ClassGUID, Date, Duration, Purpose, Notes }) => ({ ClassGUID, Date, Duration, Purpose, Notes });
app.post('/api/partner/visits', P((p, b, req, res) => {
    const v = b.partnersVisit || {};
    if (!findClass(v.ClassGUID)) return refuse(res, 404, 'No such class.');
    db.visits.push({ id: nextId(db.visits), partner: p.email, ...visitFields(v) });
    ok(res, { Message: 'The visit is saved.', partnersVisit: visitFields(v) });
}));
app.post('/api/partner/visits/:id', P((p, b, req, res) => {
    const v = visitOf(p, req.params.id, res);
    if (!v) return;
    Object.assign(v, visitFields(b.partnersVisit || {}));
    ok(res, { Message: 'The visit is changed.', partnersVisit: visitFields(v) });
}));
app.post('/api/partner/visits/:id/delete', P((p, b, req, res) => {
    const v = visitOf(p, req.params.id, res);
    if (!v) return;
    db.visits.splice(db.visits.indexOf(v), 1);
    ok(res, { Message: 'The visit is deleted.' });
}));
// A partner sees the visits they made, a teacher the visits to their classes.
const visitsFor = (who, from, to) => db.visits.filter(v => v.Date >= Number(from) && v.Date <= Number(to)
    && (v.partner === who.email || ((findClass(v.ClassGUID) || {}).owner || {}).email === who.email))
    .map(v => ({ ...v, cls: findClass(v.ClassGUID) || { owner: {}, cls: {} } }));
app.post('/api/partner/visits-report', TP((who, b, req, res) => pdf(res, `Visits: ${who.Name}, ${day(req.query.from)} to ${day(req.query.to)}`,
    visitsFor(who, req.query.from, req.query.to).map(v => `${day(v.Date)}  ${v.cls.owner.Name} ${v.cls.cls.Name}  ${Math.round(v.Duration / 60)} min  ${v.Purpose}  ${v.Notes}`))));
app.get('/web/partners-visits.html', (req, res) => {
    const q = req.query, p = account(db.partners, q);
    if (!p) return page(res, 'Visits', '<p>The e-mail or password is wrong.</p>', 401);
    const rows = visitsFor(p, q.from, q.to).map(v => `<tr><td>${day(v.Date)}</td><td>${esc(v.cls.owner.Name)}</td><td>${esc(v.cls.cls.Name)}</td>
<td>${Math.round(v.Duration / 60)} min</td><td>${esc(v.Purpose)}</td><td>${esc(v.Notes)}</td><td><a href="editVisit.html?${['id', 'ClassGUID', 'Date', 'Duration', 'Purpose', 'Notes']
        .map(k => `${k}=${encodeURIComponent(v[k])}`).join('&amp;')}">Edit</a></td></tr>`);
    page(res, 'Visits', `<p>${esc(p.Name)}, ${day(q.from)} to ${day(q.to)}</p>
<table border="1"><tr><th>Date</th><th>Teacher</th><th>Class</th><th>Duration</th><th>Purpose</th><th>Notes</th><th></th></tr>
${rows.join('\n') || '<tr><td colspan="7">No visits in this period.</td></tr>'}</table>`);
});
//endregion

app.use('/web', express.static(path.join(__dirname, 'web')));
app.post('/test/reset', (req, res) => { load(); ok(res, {}); });

//region Socket relay: a teacher's sockets share one room; message_* events go to the others in it
const server = http.createServer(app);
const io = new Server(server);
io.use((socket, next) => {
    const q = socket.handshake.query;
    const who = account(q.userType === 'partner' ? db.partners : db.teachers, { email: q.username, password: q.password });
    if (!who) return next(new Error('The e-mail or password is wrong.'));
    socket.data.room = `${q.userType}:${who.email}`;
    next();
});
io.on('connection', socket => {
    const room = socket.data.room;
    // Each socket is told how many others are there, so the app shows "on" when a display has joined.
    const count = () => io.to(room).emit('count_users', { clients: Math.max(0, (io.sockets.adapter.rooms.get(room) || new Set()).size - 1) });
    socket.join(room);
    count();
    socket.onAny((event, ...args) => { if (event.startsWith('message_')) socket.to(room).emit(event, ...args); });
    socket.on('disconnect', count);
});
//endregion

const port = Number(process.env.PORT) || 8421;
server.listen(port, () => console.log(`stub server on http://localhost:${port}/`));
