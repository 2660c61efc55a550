// Stand-in for the Sika app's backend: auth, cities and places, routing, rides, drivers,
// passenger profile, wallet and tokens (the /api routes of SikaApi outside stores and B2B).
'use strict';
const C = require('./core');
const { S, str, blank, num, isNum, int, pick, now, newId, invalid, notFound, forbidden, conflict, fail, bad } = C;
const { COMMUNES, PLACES, MEET_POINTS, PROVIDERS, AGENTS, POLICE_PHONE } = require('./seed');

const ONLINE_MS = 2 * 60 * 1000;           // a driver is online if he published a position in the last 2 min
const SEARCH_RADIUS_KM = 10;               // ride search radius around the pickup
const GPS_END_KM = 0.5;                    // GPS completion: distance to the destination that counts as arrived
const QR_TTL_SEC = 300;
const EARLY_END_AUTO_MS = (Number(process.env.EARLY_END_AUTO_SEC) || 60) * 1000;
const CODE_TTL_MS = 10 * 60 * 1000;
const MAX_CODE_ATTEMPTS = 5;
const ACTIVE = ['MATCHED', 'ARRIVED', 'IN_PROGRESS', 'EARLY_END_PROPOSED'];
const ACCOUNT_TYPES = { PASSENGER: 'PASSENGER', WEWA: 'DRIVER', RESTAURANT: 'STORE', EPICERIE: 'STORE', BUSINESS: 'BUSINESS' };

const deps = { io: null }; // set by server.js once Socket.IO is up

// ---------- codes (phone OTP and e-mail) ----------
function issueCode(key) {
  const code = C.randomCode(6);
  S.codes.set(key, { code, expiresAt: Date.now() + CODE_TTL_MS, attempts: 0 });
  console.error(`[stand-in] code for ${key}: ${code}`);
  return code;
}
function checkCode(key, code, consume) {
  const c = S.codes.get(key);
  if (c && c.attempts >= MAX_CODE_ATTEMPTS) fail(429, 'TOO_MANY_ATTEMPTS', 'Trop de tentatives. Demandez un nouveau code.');
  if (!c || c.expiresAt < Date.now() || c.code !== str(code)) {
    if (c) c.attempts++;
    fail(400, 'INVALID_CODE', 'Code invalide ou expiré');
  }
  if (consume) S.codes.delete(key);
}

// ---------- lookups ----------
const isOnline = (d) => !!(d.position && Date.now() - d.position.at <= ONLINE_MS);
const busy = (d) => [...S.rides.values()].some((r) => r.driverId === d.id && ACTIVE.includes(r.status));
function requireDriver(u) {
  return C.driverOf(u) || notFound('Aucun profil wewa');
}
// A ride id, or a request id resolved to its ride.
function resolveRide(id) {
  const ride = S.rides.get(id) || (S.requests.get(id) && S.rides.get(S.requests.get(id).rideId));
  if (ride) settleEarlyEnd(ride);
  return ride || null;
}
// EARLY_END_PROPOSED becomes COMPLETED once the passenger confirms, or after EARLY_END_AUTO_SEC.
function settleEarlyEnd(ride) {
  if (ride.status === 'EARLY_END_PROPOSED' && Date.now() - Date.parse(ride.earlyEndAt) >= EARLY_END_AUTO_MS) completeRide(ride, 'EARLY_END');
}
function completeRide(ride, endedBy) {
  Object.assign(ride, { status: 'COMPLETED', endedBy, completedAt: now(), qr: null });
}
const rideOfRequest = (r) => (r.rideId ? resolveRide(r.rideId) : null);
const requestStatus = (r) => { const ride = rideOfRequest(r); return ride ? ride.status : r.status; };

function updateDriverPosition(d, lat, lon) {
  d.position = { lat, lon, at: Date.now() };
  if (deps.io) deps.io.to(`city:${d.citySlug}`).emit('wewa:position', { citySlug: d.citySlug, driverId: d.id, lat, lon, at: d.position.at });
}

function currentRideDto(ride) {
  const d = S.drivers.get(ride.driverId), du = d && S.users.get(d.userId);
  return {
    id: ride.id, status: ride.status, fareFc: int(ride.fareFc), distanceKm: ride.distanceKm, durationMin: int(ride.durationMin),
    safetyConfirmed: ride.safetyConfirmed, completionRequiresQr: ride.completionRequiresQr, endedBy: ride.endedBy,
    matchedAt: ride.matchedAt, driverArrivedAt: ride.driverArrivedAt, startedAt: ride.startedAt, completedAt: ride.completedAt,
    driver: d ? { id: d.id, name: du.name, phone: du.phone, photoUrl: du.photoUrl, motoPlate: d.motoPlate, motoBrand: d.motoBrand, motoColor: d.motoColor } : null,
    path: ride.path,
  };
}

module.exports = function mountRides(api) {
  // ===== Auth =====
  api.post('/auth/otp', (req, res) => {
    const phone = C.normPhone(req.body.phone) || invalid('Numéro de téléphone invalide');
    res.json({ ok: true, devOnly: issueCode(`phone:${phone}`) });
  });

  api.post('/auth/verify', (req, res) => {
    const phone = C.normPhone(req.body.phone) || invalid('Numéro de téléphone invalide');
    checkCode(`phone:${phone}`, req.body.code, true);
    const u = [...S.users.values()].find((x) => x.phone === phone) || notFound('Aucun compte pour ce numéro');
    res.json(C.authResponse(u));
  });

  api.post('/auth/email/otp', (req, res) => {
    const email = str(req.body.email).toLowerCase();
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) invalid('Adresse e-mail invalide');
    res.json({ ok: true, devOnly: issueCode(`email:${email}`) });
  });

  api.post('/auth/email/verify', (req, res) => {
    checkCode(`email:${str(req.body.email).toLowerCase()}`, req.body.code, false);
    res.json({ ok: true });
  });

  api.post('/auth/register', (req, res) => {
    const b = req.body;
    const accountType = str(b.accountType).toUpperCase();
    const role = ACCOUNT_TYPES[accountType] || invalid('Type de compte invalide');
    const phone = C.normPhone(b.phone) || invalid('Numéro de téléphone invalide (243 + 9 chiffres)');
    const password = str(b.password);
    if (password.length < 6) invalid('Mot de passe : 6 caractères minimum');
    const confirm = b.confirmPassword;
    if (!blank(confirm) && str(confirm) !== password) invalid('Les mots de passe ne correspondent pas');
    const firstName = str(b.firstName), lastName = str(b.lastName), businessName = str(b.businessName);
    if ((blank(firstName) || blank(lastName)) && blank(businessName)) invalid('Nom et prénom requis');
    const c = C.requireCity(b.citySlug || 'kinshasa');
    const communeSlug = str(b.communeSlug).toLowerCase();
    if (communeSlug && !C.commune(c.slug, communeSlug)) invalid('Commune inconnue pour cette ville');
    const email = str(b.email).toLowerCase();
    if (email && !email.includes('@')) invalid('Adresse e-mail invalide');
    const motoPlate = str(b.motoPlate);
    if (accountType === 'WEWA' && !motoPlate) invalid('Plaque de la moto requise');
    if ([...S.users.values()].some((u) => u.phone === phone || (email && u.email === email)))
      conflict('Ce numéro ou cet e-mail est déjà utilisé.');

    const at = now();
    const personName = `${firstName} ${lastName}`.trim();
    const u = {
      id: newId('usr'), role, accountType, firstName, lastName, name: accountType === 'BUSINESS' && businessName ? businessName : personName || businessName,
      phone, email, sex: str(b.sex), birthDate: str(b.birthDate), citySlug: c.slug, communeSlug: communeSlug || null,
      password: C.hashPassword(password), photoUrl: b.profilePhotoUrl || b.selfieUrl || null, createdAt: at,
    };
    S.users.set(u.id, u);
    S.passengers.set(u.id, { id: newId('pas'), tokenBalance: 0, emergencyContactName: null, emergencyContactPhone: null });
    u.wallet = { balanceFc: 0, totalTopUpFc: 0, totalWithdrawnFc: 0 };
    const communeName = communeSlug ? C.commune(c.slug, communeSlug).name : null;
    if (role === 'DRIVER') {
      const docs = [['SELFIE', b.selfieUrl], ['LICENSE', b.licenseUrl], ['CARTE_ROSE', b.carteRoseUrl]]
        .filter(([, url]) => url).map(([type, fileUrl]) => ({ type, fileUrl, status: 'PENDING', createdAt: at }));
      createDriver(u, { citySlug: c.slug, motoPlate, motoBrand: str(b.motoBrand), motoColor: str(b.motoColor), documents: docs });
    } else if (role === 'STORE') {
      const s = {
        id: newId('sto'), userId: u.id, type: accountType, name: businessName || personName, phone, address: str(b.address) || null,
        email: email || null, citySlug: c.slug, commune: communeName, profilePhotoUrl: b.profilePhotoUrl || null,
        coverPhotoUrl: b.coverPhotoUrl || null, isOpen: true, hours: [], lat: null, lon: null, rating: { sum: 0, count: 0 }, createdAt: at,
      };
      S.stores.set(s.id, s);
      u.storeId = s.id;
    } else if (role === 'BUSINESS') {
      const name = businessName || personName;
      const o = {
        id: newId('org'), ownerId: u.id, name, slug: C.norm(name).replace(/[^a-z0-9]+/g, '-').replace(/^-|-$/g, ''),
        status: 'ACTIVE', address: str(b.address) || null, loginCitySlug: c.slug, loginCommuneSlug: communeSlug || null,
        walletBalanceFc: 0, settlementFrequency: 'WEEKLY', createdAt: at,
      };
      S.orgs.set(o.id, o);
      u.orgId = o.id;
    }
    res.json(C.authResponse(u));
  });

  api.post('/auth/login', (req, res) => {
    const phone = C.normPhone(req.body.phone);
    const u = phone && [...S.users.values()].find((x) => x.phone === phone);
    if (!u || !C.checkPassword(str(req.body.password), u.password)) fail(401, 'INVALID_CREDENTIALS', 'Numéro ou mot de passe incorrect.');
    res.json(C.authResponse(u));
  });

  api.post('/auth/reset-password', (req, res) => {
    const email = str(req.body.email).toLowerCase();
    const u = (email && [...S.users.values()].find((x) => x.email === email)) || notFound('Aucun compte pour cet e-mail');
    if (str(req.body.newPassword).length < 6) invalid('Mot de passe : 6 caractères minimum');
    checkCode(`email:${email}`, req.body.code, true);
    u.password = C.hashPassword(str(req.body.newPassword));
    res.json(C.authResponse(u));
  });

  api.post('/auth/change-password', (req, res) => {
    if (!C.checkPassword(str(req.body.oldPassword), req.user.password)) forbidden('Ancien mot de passe incorrect');
    if (str(req.body.newPassword).length < 6) invalid('Mot de passe : 6 caractères minimum');
    req.user.password = C.hashPassword(str(req.body.newPassword));
    res.json(C.authResponse(req.user));
  });

  // ===== Cities, places, routing =====
  api.get('/cities/:city/communes', (req, res) => {
    const c = C.city(req.params.city) || notFound('Ville inconnue');
    res.json(COMMUNES[c.slug]);
  });

  api.get('/cities/:city/reference-points', (req, res) => {
    const c = C.city(req.params.city) || notFound('Ville inconnue');
    if (!isNum(req.query.lat) || !isNum(req.query.lon)) bad('Paramètres lat et lon requis');
    const here = { lat: num(req.query.lat), lon: num(req.query.lon) };
    res.json(MEET_POINTS.filter((m) => m.citySlug === c.slug)
      .map((m) => ({ m, km: C.haversineKm(here, m) })).filter((x) => x.km <= 2)
      .sort((a, b) => a.km - b.km).slice(0, 5).map(({ m }) => ({ lat: m.lat, lon: m.lon, name: m.name })));
  });

  api.get('/places/search', (req, res) => {
    const c = C.city(req.query.city || 'kinshasa') || notFound('Ville inconnue');
    const q = C.norm(req.query.q);
    const here = isNum(req.query.lat) && isNum(req.query.lon) ? { lat: num(req.query.lat), lon: num(req.query.lon) } : null;
    const limit = Math.min(50, Math.max(1, int(req.query.limit) || 10));
    let list = PLACES.filter((p) => p.citySlug === c.slug && (!q || C.norm(p.name).includes(q)))
      .map((p) => ({ id: p.id, name: p.name, commune: p.commune, category: p.category, lat: p.lat, lon: p.lon, distanceKm: here ? C.r2(C.haversineKm(here, p)) : null, source: 'POI' }));
    list = here ? list.sort((a, b) => a.distanceKm - b.distanceKm) : list.sort((a, b) => a.name.localeCompare(b.name, 'fr'));
    res.json(list.slice(0, limit));
  });

  api.get('/routing', (req, res) => {
    const parse = (s) => { const [lat, lon] = str(s).split(',').map(Number); return Number.isFinite(lat) && Number.isFinite(lon) ? { lat, lon } : null; };
    const from = parse(req.query.from), to = parse(req.query.to);
    if (!from || !to) bad('Paramètres from et to attendus sous la forme "lat,lon"');
    const c = C.city(req.query.city);
    res.json({ ...C.route(c ? c.slug : 'kinshasa', from, to), city: c ? c.slug : null });
  });

  // ===== Rides (passenger side) =====
  api.post('/pricing/quote', (req, res) => {
    const b = req.body;
    const c = C.requireCity(b.city);
    const from = C.latLng(b.from, 'de départ');
    res.json(C.fareQuoteDto(C.fareQuote(c.slug, from, C.latLng(b.to, "d'arrivée"))));
  });

  api.post('/rides/request', (req, res) => {
    const b = req.body, u = req.user;
    const c = C.requireCity(b.city);
    const from = C.latLng(b.from, 'de départ'), to = C.latLng(b.to, "d'arrivée");
    const quote = C.fareQuote(c.slug, from, to);
    if (quote.overMaxDistance) fail(422, 'TOO_FAR', 'Course de plus de 10 km refusée');
    const mine = [...S.requests.values()].filter((r) => r.passengerUserId === u.id);
    if (mine.some((r) => ACTIVE.includes(requestStatus(r)))) conflict('Vous avez déjà une course en cours.', 'RIDE_IN_PROGRESS');
    mine.filter((r) => r.status === 'SEARCHING').forEach((r) => { r.status = 'CANCELLED'; });
    const forOther = b.passengerForOther === true;
    const r = {
      id: newId('req'), passengerUserId: u.id, citySlug: c.slug, from, to, quote, status: 'SEARCHING', rideId: null,
      pickupLabel: str(b.pickupLabel) || 'Position actuelle', passengerForOther: forOther,
      otherPassengerName: forOther ? str(b.otherPassengerName) || null : null, createdAt: now(),
    };
    S.requests.set(r.id, r);
    res.json({ requestId: r.id, quote: C.fareQuoteDto(quote) });
  });

  api.post('/rides/:id/search', (req, res) => {
    const r = S.requests.get(req.params.id);
    if (!r || r.passengerUserId !== req.user.id) notFound('Demande de course introuvable');
    if (r.rideId) return res.json({ driverIds: [S.rides.get(r.rideId).driverId] });
    if (r.status !== 'SEARCHING') conflict('Cette demande est annulée.', 'INVALID_STATE');
    const b = req.body.from;
    const from = b && isNum(b.lat) && isNum(b.lon) ? { lat: num(b.lat), lon: num(b.lon) } : r.from;
    const best = [...S.drivers.values()]
      .filter((d) => d.status === 'VERIFIED' && d.userId !== req.user.id && isOnline(d) && !busy(d))
      .map((d) => ({ d, km: C.haversineKm(from, d.position) })).filter((x) => x.km <= SEARCH_RADIUS_KM)
      .sort((a, b2) => a.km - b2.km)[0];
    if (!best) return res.json({ driverIds: [] });
    const q = r.quote, at = now();
    const ride = {
      id: newId('ride'), requestId: r.id, driverId: best.d.id, passengerUserId: r.passengerUserId, status: 'MATCHED',
      fareFc: q.fareFc, distanceKm: q.distanceKm, durationMin: q.durationMin, path: q.path, completionRequiresQr: false,
      safetyConfirmed: null, endedBy: null, matchedAt: at, driverArrivedAt: null, startedAt: null, completedAt: null, createdAt: at, qr: null,
    };
    S.rides.set(ride.id, ride);
    r.rideId = ride.id;
    res.json({ driverIds: [best.d.id] });
  });

  api.get('/rides/current', (req, res) => {
    const r = [...S.requests.values()].filter((x) => x.passengerUserId === req.user.id).pop();
    const ride = r && rideOfRequest(r);
    if (!r || r.status === 'CANCELLED' || (ride && ride.status === 'COMPLETED' && ride.safetyConfirmed === true)) return res.json({});
    res.json({
      id: r.id, status: requestStatus(r), pickupName: r.pickupLabel, otherPassengerName: r.otherPassengerName,
      passengerForOther: r.passengerForOther, departureLat: r.from.lat, departureLon: r.from.lon,
      arrivalLat: r.to.lat, arrivalLon: r.to.lon, ride: ride ? currentRideDto(ride) : null,
    });
  });

  api.get('/rides/history', (req, res) => {
    res.json([...S.requests.values()].filter((r) => r.passengerUserId === req.user.id).reverse().map((r) => {
      const ride = rideOfRequest(r);
      return {
        id: r.id, status: requestStatus(r), createdAt: r.createdAt, passengerForOther: r.passengerForOther, otherPassengerName: r.otherPassengerName,
        ride: ride ? { id: ride.id, status: ride.status, fareFc: int(ride.fareFc), distanceKm: ride.distanceKm, createdAt: ride.createdAt } : null,
      };
    }));
  });

  // The ride, and whether the caller is its passenger or its driver.
  function rideFor(req) {
    const ride = resolveRide(req.params.id) || notFound('Course introuvable');
    const d = C.driverOf(req.user);
    const asDriver = !!d && d.id === ride.driverId, asPassenger = ride.passengerUserId === req.user.id;
    if (!asDriver && !asPassenger) notFound('Course introuvable');
    return { ride, asDriver, asPassenger };
  }

  api.post('/rides/:id/driver-event', (req, res) => {
    const { ride, asDriver } = rideFor(req);
    if (!asDriver) forbidden('Seul le wewa de la course peut signaler cet événement.');
    const signal = str(req.body.signal).toUpperCase();
    const step = { ARRIVED: ['MATCHED', 'ARRIVED', 'driverArrivedAt'], PASSENGER_ONBOARD: ['ARRIVED', 'IN_PROGRESS', 'startedAt'], IN_PROGRESS: ['ARRIVED', 'IN_PROGRESS', 'startedAt'] }[signal];
    if (!step) invalid(`Signal inconnu : ${signal || '—'}`);
    if (ride.status !== step[0]) conflict(`Action impossible : la course est au statut ${ride.status}.`, 'INVALID_STATE');
    ride.status = step[1];
    ride[step[2]] = now();
    res.json({});
  });

  api.post('/rides/:id/complete', (req, res) => {
    const { ride, asDriver } = rideFor(req);
    const code = str(req.body.code);
    if (ride.status === 'COMPLETED') return res.json({ completed: true, endedBy: ride.endedBy });
    if (asDriver) {
      if (!['IN_PROGRESS', 'EARLY_END_PROPOSED'].includes(ride.status)) conflict(`Action impossible : la course est au statut ${ride.status}.`, 'INVALID_STATE');
      if (ride.completionRequiresQr) {
        ride.qr = { code: C.randomCode(8, 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789'), expiresAt: Date.now() + QR_TTL_SEC * 1000 };
        return res.json({ completed: false, qrCode: ride.qr.code, expiresInSec: QR_TTL_SEC });
      }
      const lat = req.body.wewaLat, lon = req.body.wewaLng;
      if (!isNum(lat) || !isNum(lon)) invalid('Position du wewa requise (wewaLat, wewaLng)');
      const stop = { lat: num(lat), lon: num(lon) }, reqst = S.requests.get(ride.requestId);
      if (C.haversineKm(stop, reqst.to) <= GPS_END_KM) {
        completeRide(ride, 'GPS');
        return res.json({ completed: true, endedBy: 'GPS' });
      }
      const covered = C.route(reqst.citySlug, reqst.from, stop);
      Object.assign(ride, { status: 'EARLY_END_PROPOSED', earlyEndAt: now(), stop, distanceKm: covered.distanceKm, durationMin: covered.durationMin, fareFc: C.rideFare(covered.distanceKm).fareFc });
      return res.json({ completed: false, endedBy: 'GPS' });
    }
    // Passenger: scans the QR, or confirms an early end.
    if (code) {
      if (!ride.qr || ride.qr.code !== code.toUpperCase() || ride.qr.expiresAt < Date.now()) fail(400, 'INVALID_QR', 'QR invalide');
      completeRide(ride, 'QR');
      return res.json({ completed: true, endedBy: 'QR' });
    }
    if (ride.status === 'EARLY_END_PROPOSED') {
      completeRide(ride, 'EARLY_END');
      return res.json({ completed: true, endedBy: 'EARLY_END' });
    }
    invalid('Code QR requis pour terminer la course');
  });

  api.post('/rides/:id/safety-confirm', (req, res) => {
    const { ride, asPassenger } = rideFor(req);
    if (!asPassenger) forbidden('Réservé au passager de la course.');
    ride.safetyConfirmed = true;
    ride.arrivedSafely = req.body.arrivedSafely !== false;
    if (!ride.arrivedSafely) console.error(`[stand-in] ALERTE : passager non arrivé en sécurité (course ${ride.id})`);
    res.json({});
  });

  api.post('/rides/:id/review', (req, res) => {
    const { ride, asPassenger } = rideFor(req);
    if (!asPassenger) forbidden('Réservé au passager de la course.');
    const score = num(req.body.score);
    if (!Number.isInteger(score) || score < 1 || score > 5) invalid('La note doit être comprise entre 1 et 5.');
    if (ride.review) conflict('Cette course a déjà été notée.', 'ALREADY_REVIEWED');
    ride.review = { score, comment: str(req.body.comment) || null, at: now() };
    const d = S.drivers.get(ride.driverId);
    d.rating.sum += score; d.rating.count += 1;
    res.json(C.ratingDto(d.rating));
  });

  api.post('/rides/:id/share', (req, res) => {
    const { ride } = rideFor(req);
    const token = C.randomCode(16, 'abcdefghijklmnopqrstuvwxyz0123456789');
    const expiresAt = new Date(Date.now() + 4 * 3600 * 1000).toISOString();
    S.shares.set(token, { rideId: ride.id, expiresAt });
    res.json({ token, url: `${req.protocol}://${req.get('host')}/share/${token}`, expiresAt });
  });

  api.get('/rides/:id/messages', (req, res) => {
    const r = S.requests.get(req.params.id);
    if (r && !r.rideId && r.passengerUserId === req.user.id) return res.json([]);
    const { ride } = rideFor(req);
    res.json(S.messages.get(ride.id) || []);
  });

  // ===== Drivers =====
  api.get('/drivers/me', (req, res) => res.json(C.driverMeDto(requireDriver(req.user))));

  api.post('/drivers/register', (req, res) => {
    const b = req.body;
    if (C.driverOf(req.user)) conflict('Vous avez déjà un profil wewa.');
    const c = C.requireCity(b.city);
    if (blank(b.motoPlate)) invalid('Plaque de la moto requise');
    const docs = (Array.isArray(b.documents) ? b.documents : []).filter((x) => x && !blank(x.fileUrl))
      .map((x) => ({ type: str(x.type).toUpperCase() || 'DOCUMENT', fileUrl: str(x.fileUrl), status: 'PENDING', createdAt: now() }));
    const d = createDriver(req.user, { citySlug: c.slug, motoPlate: str(b.motoPlate), motoBrand: str(b.motoBrand), motoColor: str(b.motoColor), documents: docs });
    res.json(C.driverMeDto(d));
  });

  api.post('/drivers/position', (req, res) => {
    const d = requireDriver(req.user);
    if (!isNum(req.body.lat) || !isNum(req.body.lon)) invalid('Position invalide');
    updateDriverPosition(d, num(req.body.lat), num(req.body.lon));
    res.json({});
  });

  api.get('/drivers/rides', (req, res) => {
    const d = requireDriver(req.user);
    res.json([...S.rides.values()].filter((r) => r.driverId === d.id).reverse().map((ride) => {
      settleEarlyEnd(ride);
      const pu = S.users.get(ride.passengerUserId);
      return {
        id: ride.id, status: ride.status, fareFc: int(ride.fareFc), distanceKm: ride.distanceKm, durationMin: int(ride.durationMin),
        createdAt: ride.createdAt, completionRequiresQr: ride.completionRequiresQr, endedBy: ride.endedBy,
        request: { passenger: { user: C.userDto(pu) } },
      };
    }));
  });

  api.get('/passengers/wewas/around', (req, res) => {
    if (!isNum(req.query.lat) || !isNum(req.query.lon)) bad('Paramètres lat et lon requis');
    const here = { lat: num(req.query.lat), lon: num(req.query.lon) };
    const radiusM = Math.min(20000, isNum(req.query.radius) ? num(req.query.radius) : 3000);
    res.json([...S.drivers.values()].filter((d) => d.status === 'VERIFIED' && isOnline(d))
      .map((d) => ({ d, m: Math.round(C.haversineKm(here, d.position) * 1000) })).filter((x) => x.m <= radiusM)
      .sort((a, b) => a.m - b.m).map(({ d, m }) => ({
        driverId: d.id, userId: d.userId, name: S.users.get(d.userId).name, motoPlate: d.motoPlate, motoBrand: d.motoBrand,
        motoColor: d.motoColor, lat: d.position.lat, lon: d.position.lon, at: d.position.at, distanceM: m,
        ratingAverage: C.ratingDto(d.rating).average, ratingCount: d.rating.count,
      })));
  });

  // ===== Passenger profile, security =====
  api.get('/passenger/me', (req, res) => res.json(C.passengerMeDto(req.user)));

  api.patch('/passenger/me', (req, res) => {
    const p = S.passengers.get(req.user.id), b = req.body;
    if (b.emergencyContactPhone !== undefined) {
      if (blank(b.emergencyContactPhone)) p.emergencyContactPhone = null;
      else p.emergencyContactPhone = C.normPhone(b.emergencyContactPhone) || invalid('Numéro du contact d\'urgence invalide');
    }
    if (b.emergencyContactName !== undefined) p.emergencyContactName = str(b.emergencyContactName) || null;
    res.json(C.passengerMeDto(req.user));
  });

  api.get('/security/police-phone', (req, res) => res.json({ phone: POLICE_PHONE }));

  // ===== Wallet and tokens =====
  api.get('/wallet', (req, res) => {
    const w = req.user.wallet;
    res.json({ balanceFc: int(w.balanceFc), totalTopUpFc: int(w.totalTopUpFc), totalWithdrawnFc: int(w.totalWithdrawnFc), currency: 'FC' });
  });

  api.get('/wallet/agents', (req, res) => {
    const c = str(req.query.city).toLowerCase(), p = str(req.query.provider).toUpperCase();
    res.json(AGENTS.filter((a) => (!c || a.citySlug === c) && a.provider === p).map(({ id, name, phone, provider }) => ({ id, name, phone, provider })));
  });

  const refKey = (s) => str(s).toUpperCase();
  const referenceUsed = (ref) => [...S.topups.values()].some((t) => refKey(t.mmReference) === refKey(ref));

  api.get('/wallet/topup/reference/:reference/available', (req, res) => res.json({ available: !referenceUsed(req.params.reference) }));

  api.post('/wallet/topup', (req, res) => {
    const b = req.body;
    const amountFc = num(b.amountFc);
    if (!Number.isInteger(amountFc) || amountFc < 500) invalid('Montant minimum : 500 FC');
    const provider = str(b.provider).toUpperCase();
    if (!PROVIDERS.includes(provider)) invalid('Opérateur mobile money inconnu');
    const mmReference = str(b.mmReference);
    if (mmReference.length < 4) invalid('Référence de transaction invalide (4 caractères minimum)');
    if (b.agentId && !AGENTS.some((a) => a.id === b.agentId)) invalid('Agent inconnu');
    if (referenceUsed(mmReference)) conflict('Cette référence a déjà été utilisée.', 'REFERENCE_USED');
    const t = { id: newId('top'), userId: req.user.id, amountFc, provider, mmReference, agentId: b.agentId || null, status: 'PENDING', createdAt: now() };
    S.topups.set(t.id, t);
    res.json({ id: t.id, status: t.status, amountFc });
  });

  api.get('/tokens', (req, res) => res.json({ tokenBalance: int(S.passengers.get(req.user.id).tokenBalance) }));
};

function createDriver(u, { citySlug, motoPlate, motoBrand, motoColor, documents }) {
  const d = {
    id: newId('drv'), userId: u.id, citySlug, status: 'PENDING', isVerified: false, verifiedAt: null, walletBalance: 0,
    commissionRate: 0.15, rating: { sum: 0, count: 0 }, motoPlate, motoBrand: motoBrand || null, motoColor: motoColor || null,
    motoPhotoUrl: null, documents, position: null, createdAt: now(),
  };
  S.drivers.set(d.id, d);
  u.driverId = d.id;
  return d;
}

Object.assign(module.exports, { deps, resolveRide, updateDriverPosition });
