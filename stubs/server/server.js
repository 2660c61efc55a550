// Stand-in for the Sika app's backend (the real one is not available here): an in-memory
// Express 5 + Socket.IO 4 server that serves the routes of SikaApi under /api, the socket events
// of SocketClient, uploads, and admin routes (outside /api) for back-office acts and tests.
// Start: `npm --prefix stubs/server start` (PORT, default 8080; PORT=0 picks a free port).
'use strict';
const http = require('http');
const express = require('express');
const multer = require('multer');
const { Server } = require('socket.io');
const C = require('./core');
const { S, str, num, isNum, now, newId, notFound, conflict, fail } = C;
const mountRides = require('./rides');
const mountShop = require('./shop');
const { deps, resolveRide, updateDriverPosition } = mountRides;

const app = express();
app.disable('x-powered-by');
// Only DTO keys are sent, and a null value is left out rather than sent as null.
app.set('json replacer', (key, value) => (value === null ? undefined : value));
app.use(express.json({ limit: '2mb' }));
app.use((req, res, next) => { if (!req.body || typeof req.body !== 'object') req.body = {}; next(); });

app.get('/', (req, res) => res.json({ ok: true, name: 'sika stand-in' }));

// ===== Uploads (no auth: registration uploads before the account exists) =====
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: 15 * 1024 * 1024, files: 1 } });
app.post('/api/uploads', upload.any(), (req, res) => {
  const f = (req.files || []).find((x) => x.fieldname === 'file') || (req.files || [])[0];
  if (!f || !f.size) C.bad('Fichier manquant (champ "file")');
  const id = `${newId('up')}${(/\.[a-z0-9]{1,5}$/i.exec(f.originalname || '') || [''])[0].toLowerCase()}`;
  S.uploads.set(id, { bytes: f.buffer, mime: f.mimetype || 'application/octet-stream', createdAt: now() });
  res.json({ url: `${req.protocol}://${req.get('host')}/uploads/${id}` });
});
app.get('/uploads/:id', (req, res) => {
  const f = S.uploads.get(req.params.id) || notFound('Fichier introuvable');
  res.type(f.mime).send(f.bytes);
});

app.get('/share/:token', (req, res) => {
  const sh = S.shares.get(req.params.token);
  if (!sh || Date.parse(sh.expiresAt) < Date.now()) notFound('Lien de partage expiré ou inconnu');
  const ride = S.rides.get(sh.rideId), d = S.drivers.get(ride.driverId), r = S.requests.get(ride.requestId);
  res.json({ rideId: ride.id, status: ride.status, driverName: S.users.get(d.userId).name, motoPlate: d.motoPlate,
    driverPosition: d.position ? { lat: d.position.lat, lon: d.position.lon, at: d.position.at } : null, from: r.from, to: r.to, expiresAt: sh.expiresAt });
});

// ===== /api: bearer token, except the public routes =====
const PUBLIC = [/^\/auth\//, /^\/places\//, /^\/routing$/, /^\/b2b\/track\//];
const api = express.Router();
api.use((req, res, next) => {
  const m = /^Bearer\s+(\S+)$/i.exec(req.get('authorization') || '');
  const user = m && S.users.get(S.tokens.get(m[1]));
  if (user) req.user = user;
  if (!user && !(PUBLIC.some((re) => re.test(req.path)) && !/^\/auth\/change-password$/.test(req.path)))
    fail(401, 'UNAUTHORIZED', m ? 'Session expirée. Reconnectez-vous.' : 'Authentification requise.');
  next();
});
mountRides(api);
mountShop(api);
app.use('/api', api);

// ===== Admin routes (back-office acts no app screen does; no auth) =====
const admin = express.Router();
admin.post('/reset', (req, res) => { C.resetState(); res.json({ ok: true }); });

admin.post('/drivers/:id/verify', (req, res) => {
  const d = S.drivers.get(req.params.id) || C.driverOf(S.users.get(req.params.id)) || notFound('Wewa introuvable');
  Object.assign(d, { status: 'VERIFIED', isVerified: true, verifiedAt: now() });
  d.documents.forEach((x) => { x.status = 'VERIFIED'; });
  res.json(C.driverMeDto(d));
});

admin.post('/topups/:id/approve', (req, res) => {
  const t = S.topups.get(req.params.id) || notFound('Recharge introuvable');
  if (t.status !== 'PENDING') conflict(`Recharge déjà ${t.status}`, 'INVALID_STATE');
  const w = S.users.get(t.userId).wallet;
  w.balanceFc += t.amountFc; w.totalTopUpFc += t.amountFc;
  Object.assign(t, { status: 'APPROVED', approvedAt: now() });
  res.json({ id: t.id, status: t.status, amountFc: t.amountFc });
});

admin.post('/shipments/:id/advance', (req, res) => {
  const id = str(req.params.id);
  const sh = S.shipments.get(id) || [...S.shipments.values()].find((x) => x.trackingNumber === id.toUpperCase()) || notFound('Expédition introuvable');
  mountShop.advanceShipment(sh, req.body.status, str(req.body.proofPhotoUrl) || null, str(req.body.courierId) || null);
  res.json({ id: sh.id, trackingNumber: sh.trackingNumber, status: sh.status, pickedUpAt: sh.pickedUpAt, deliveredAt: sh.deliveredAt, hasProof: !!sh.proofPhotoUrl });
});

admin.post('/rides/:id/completion-qr', (req, res) => {
  const ride = resolveRide(req.params.id) || notFound('Course introuvable');
  ride.completionRequiresQr = req.body.requiresQr !== false;
  res.json({ id: ride.id, status: ride.status, completionRequiresQr: ride.completionRequiresQr });
});

admin.post('/rides/:id/no-show', (req, res) => {
  const ride = resolveRide(req.params.id) || notFound('Course introuvable');
  if (!['MATCHED', 'ARRIVED'].includes(ride.status)) conflict(`Course au statut ${ride.status}`, 'INVALID_STATE');
  Object.assign(ride, { status: 'CANCELLED_NO_SHOW', endedBy: 'NO_SHOW', completedAt: now() });
  res.json({ id: ride.id, status: ride.status });
});

admin.get('/codes', (req, res) => {
  const key = req.query.email ? `email:${str(req.query.email).toLowerCase()}` : `phone:${C.normPhone(req.query.phone)}`;
  const c = S.codes.get(key) || notFound('Aucun code envoyé');
  res.json({ code: c.code });
});
app.use('/admin', admin);

// ===== Errors: {"error","message"} with a meaningful status =====
app.use((req, res) => res.status(404).json({ error: 'NOT_FOUND', message: `Route inconnue : ${req.method} ${req.path}` }));
app.use((err, req, res, next) => { // eslint-disable-line no-unused-vars
  if (err instanceof C.ApiError) return res.status(err.status).json({ error: err.error, message: err.message });
  if (err.type === 'entity.parse.failed') return res.status(400).json({ error: 'BAD_REQUEST', message: 'Corps JSON invalide' });
  if (err instanceof multer.MulterError) return res.status(err.code === 'LIMIT_FILE_SIZE' ? 413 : 400).json({ error: 'UPLOAD', message: 'Fichier refusé' });
  if (err.status && err.status < 500) return res.status(err.status).json({ error: 'BAD_REQUEST', message: err.message });
  console.error('[stand-in]', err);
  res.status(500).json({ error: 'INTERNAL', message: 'Erreur interne du serveur' });
});

// ===== Socket.IO (namespace "/", path /socket.io/; identity travels in the payloads) =====
const server = http.createServer(app);
const io = new Server(server, { cors: { origin: '*' } });
deps.io = io;
const payload = (p) => { if (typeof p === 'string') { try { return JSON.parse(p); } catch { return {}; } } return p || {}; };

io.on('connection', (socket) => {
  socket.on('city:join', (slug) => { if (str(slug)) socket.join(`city:${str(slug).toLowerCase()}`); });
  socket.on('ride:join', (id) => {
    const ride = resolveRide(str(id));
    if (str(id)) socket.join(`ride:${ride ? ride.id : str(id)}`);
  });
  socket.on('wewa:position', (raw) => {
    const p = payload(raw), d = S.drivers.get(str(p.driverId));
    if (!d || !isNum(p.lat) || !isNum(p.lon)) return;
    if (p.citySlug && C.city(p.citySlug)) d.citySlug = C.city(p.citySlug).slug;
    updateDriverPosition(d, num(p.lat), num(p.lon));
  });
  socket.on('ride:msg', (raw) => {
    const p = payload(raw), ride = resolveRide(str(p.rideId)), content = str(p.content);
    if (!ride || !content) return;
    const sender = S.users.get(str(p.senderId));
    const msg = { rideId: ride.id, senderId: str(p.senderId), content, sentAt: now(), senderName: sender ? sender.name : undefined };
    if (!S.messages.has(ride.id)) S.messages.set(ride.id, []);
    S.messages.get(ride.id).push(msg);
    io.to(`ride:${ride.id}`).emit('ride:msg', msg);
  });
});

server.listen(Number(process.env.PORT || 8080), () => {
  process.stdout.write(`stand-in listening on port ${server.address().port}\n`);
});
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => process.exit(0));

module.exports = { app, server, io };
