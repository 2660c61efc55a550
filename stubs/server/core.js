// Stand-in for the Sika app's backend: in-memory state, errors, geometry, pricing and the
// DTO builders that give every answer the wire shape of the app's network/*.kt classes.
'use strict';
const crypto = require('crypto');
const { CITIES, COMMUNES } = require('./seed');

// ---------- state ----------
function freshState() {
  return {
    users: new Map(), tokens: new Map(), passengers: new Map(), drivers: new Map(),
    stores: new Map(), products: new Map(), orders: new Map(), orgs: new Map(),
    requests: new Map(), rides: new Map(), messages: new Map(), topups: new Map(),
    uploads: new Map(), shipments: new Map(), disputes: new Map(), shipmentRatings: new Map(),
    codes: new Map(), shares: new Map(),
  };
}
const S = freshState();
const resetState = () => Object.assign(S, freshState());

// ---------- errors ----------
class ApiError extends Error {
  constructor(status, error, message) { super(message); this.status = status; this.error = error; }
}
const fail = (status, error, message) => { throw new ApiError(status, error, message); };
const bad = (m) => fail(400, 'BAD_REQUEST', m);
const invalid = (m) => fail(422, 'VALIDATION', m);
const notFound = (m) => fail(404, 'NOT_FOUND', m);
const forbidden = (m) => fail(403, 'FORBIDDEN', m);
const conflict = (m, code = 'CONFLICT') => fail(409, code, m);

// ---------- small helpers ----------
const now = () => new Date().toISOString();
const newId = (prefix) => `${prefix}_${crypto.randomBytes(5).toString('hex')}`;
const randomCode = (n, alphabet = '0123456789') =>
  Array.from(crypto.randomBytes(n), (b) => alphabet[b % alphabet.length]).join('');
const r2 = (x) => Math.round(x * 100) / 100;
const int = (x) => Math.round(Number(x) || 0);
const str = (v) => (typeof v === 'string' ? v.trim() : v == null ? '' : String(v).trim());
const blank = (v) => str(v) === '';
const num = (v) => (v === null || v === undefined || v === '' ? NaN : Number(v));
const isNum = (v) => Number.isFinite(num(v));
const pick = (o, ...keys) => { for (const k of keys) if (o && o[k] !== undefined && o[k] !== null) return o[k]; return undefined; };
const norm = (s) => str(s).normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase();
const hashPassword = (pw, salt = crypto.randomBytes(8).toString('hex')) =>
  `${salt}:${crypto.createHash('sha256').update(salt + pw).digest('hex')}`;
const checkPassword = (pw, stored) => hashPassword(pw, stored.split(':')[0]) === stored;

// Phones are compared by digits: 9 digits = 243 + those; a leading 0 before 9 digits is dropped.
function normPhone(raw) {
  let d = str(raw).replace(/\D/g, '');
  if (d.startsWith('00243')) d = d.slice(2);
  if (d.length === 10 && d[0] === '0') d = d.slice(1);
  if (d.length === 9) d = `243${d}`;
  return /^243\d{9}$/.test(d) ? `+${d}` : null;
}

function latLng(v, what) {
  if (!v || !isNum(v.lat) || !isNum(v.lon)) invalid(`Coordonnées ${what} invalides`);
  return { lat: num(v.lat), lon: num(v.lon), label: v.label || undefined };
}

// ---------- cities ----------
const city = (slug) => CITIES.find((c) => c.slug === str(slug).toLowerCase());
const requireCity = (slug) => city(slug) || invalid(`Ville inconnue : ${str(slug) || '—'}`);
const commune = (citySlug, slug) => (COMMUNES[citySlug] || []).find((c) => c.slug === slug);

// ---------- geometry and pricing ----------
const DETOUR = 1.3; // road distance ≈ straight line × this factor
function haversineKm(a, b) {
  const rad = Math.PI / 180;
  const dLat = (b.lat - a.lat) * rad, dLon = (b.lon - a.lon) * rad;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.lat * rad) * Math.cos(b.lat * rad) * Math.sin(dLon / 2) ** 2;
  return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
}
const roadKm = (a, b) => r2(haversineKm(a, b) * DETOUR);
// The road: two straight legs through a corner off the middle of a–b, so that the path is DETOUR × the straight
// line (the distance route() reports), with interpolated points about every 250 m (3 to 41 points).
function polyline(a, b) {
  const cos = Math.cos(((a.lat + b.lat) / 2) * (Math.PI / 180)), k = Math.sqrt(DETOUR ** 2 - 1) / 2;
  const corner = { lat: (a.lat + b.lat) / 2 + (b.lon - a.lon) * cos * k, lon: (a.lon + b.lon) / 2 - ((b.lat - a.lat) / cos) * k };
  const n = Math.min(20, Math.max(1, Math.ceil(haversineKm(a, corner) / 0.25)));
  const at = (p, q, i) => ({
    lat: Math.round((p.lat + ((q.lat - p.lat) * i) / n) * 1e6) / 1e6,
    lon: Math.round((p.lon + ((q.lon - p.lon) * i) / n) * 1e6) / 1e6,
  });
  return [...Array.from({ length: n }, (_, i) => at(a, corner, i)), ...Array.from({ length: n + 1 }, (_, i) => at(corner, b, i))];
}
function route(citySlug, a, b) {
  const distanceKm = roadKm(a, b);
  const speed = (city(citySlug) || CITIES[0]).speedKmh;
  return { distanceKm, durationMin: Math.max(1, Math.round((distanceKm / speed) * 60)), path: polyline(a, b) };
}

const MAX_RIDE_KM = 10;
const RIDE = { baseFc: 500, perKmFc: 400, zoneMinFc: 1500 };
const roundTo100 = (x) => Math.round(x / 100) * 100;
function rideFare(distanceKm) {
  const raw = roundTo100(RIDE.baseFc + RIDE.perKmFc * distanceKm);
  return { fareFc: Math.max(raw, RIDE.zoneMinFc), zoneMinFc: RIDE.zoneMinFc, appliedMinFc: raw < RIDE.zoneMinFc ? RIDE.zoneMinFc : 0 };
}
function fareQuote(citySlug, from, to) {
  const rt = route(citySlug, from, to);
  return { ...rt, ...rideFare(rt.distanceKm), overMaxDistance: rt.distanceKm > MAX_RIDE_KM, currency: 'FC' };
}
const fareQuoteDto = (q) => ({
  distanceKm: q.distanceKm, durationMin: int(q.durationMin), fareFc: int(q.fareFc), zoneMinFc: int(q.zoneMinFc),
  appliedMinFc: int(q.appliedMinFc), overMaxDistance: q.overMaxDistance, currency: q.currency, path: q.path,
});

const MAX_DELIVERY_KM = 10;
// Store delivery (straight-line km, "dès 2 500 FC · jusqu'à 10 km"): 2 500 FC up to 2 km, then 400 FC per km.
const deliveryFee = (km) => Math.max(2500, roundTo100(2500 + 400 * Math.max(0, km - 2)));
const B2B = { basePriceFc: 1500, perKmFc: 500, commissionRate: 0.15 };

// ---------- DTO builders (only DTO keys; null values are dropped by the JSON replacer) ----------
const ratingDto = (r) => ({ average: r && r.count ? Math.round((r.sum / r.count) * 10) / 10 : null, count: r ? r.count : 0 });
const userDto = (u) => ({ id: u.id, phone: u.phone, name: u.name, photoUrl: u.photoUrl, createdAt: u.createdAt });
const driverOf = (u) => (u && u.driverId ? S.drivers.get(u.driverId) : null);
const storeOf = (u) => (u && u.storeId ? S.stores.get(u.storeId) : null);
const orgOf = (u) => (u && u.orgId ? S.orgs.get(u.orgId) : null);

function authResponse(u) {
  const token = crypto.randomBytes(24).toString('hex');
  S.tokens.set(token, u.id);
  const d = driverOf(u), s = storeOf(u);
  return {
    token, userId: u.id, role: u.role, citySlug: u.citySlug,
    profile: { hasPassengerProfile: S.passengers.has(u.id), hasDriverProfile: !!d, driverStatus: d ? d.status : null, hasStoreProfile: !!s, storeType: s ? s.type : null },
  };
}

function passengerMeDto(u) {
  const p = S.passengers.get(u.id);
  return {
    id: p.id, userId: u.id, violationCount: 0, restrictionLevel: 0, isRestricted: false,
    restriction: { violationCount: 0, restrictionLevel: 0, label: '', blockedFeatures: [], isRestricted: false },
    user: userDto(u), emergencyContactName: p.emergencyContactName, emergencyContactPhone: p.emergencyContactPhone,
    tokenBalance: int(p.tokenBalance),
  };
}

function driverMeDto(d) {
  const u = S.users.get(d.userId), c = city(d.citySlug);
  return {
    id: d.id, user: userDto(u), city: { slug: c.slug, name: c.name }, status: d.status, isVerified: d.isVerified,
    verifiedAt: d.verifiedAt, walletBalance: int(d.walletBalance), commissionRate: d.commissionRate, rating: ratingDto(d.rating),
    motoPlate: d.motoPlate, motoBrand: d.motoBrand, motoColor: d.motoColor, motoPhotoUrl: d.motoPhotoUrl,
    documents: d.documents.map((x) => ({ type: x.type, fileUrl: x.fileUrl, status: x.status, createdAt: x.createdAt })),
  };
}

// A product is on promo until promoUntil; its price is then promoPriceFc.
const onPromo = (p) => !!(p.promoUntil && p.promoPriceFc != null && Date.parse(p.promoUntil) > Date.now());
const priceOf = (p) => (onPromo(p) ? p.promoPriceFc : p.basePriceFc);
const productDto = (p) => ({
  id: p.id, name: p.name, ingredients: p.ingredients, photoUrl: p.photoUrl, active: p.active,
  basePriceFc: int(p.basePriceFc), priceFc: int(priceOf(p)), onPromo: onPromo(p), promoUntil: onPromo(p) ? p.promoUntil : null,
});
const storeProducts = (s, all) => [...S.products.values()].filter((p) => p.storeId === s.id && (all || p.active));

function storeDto(s, products = null) {
  return {
    id: s.id, type: s.type, name: s.name, phone: s.phone, address: s.address, email: s.email, citySlug: s.citySlug,
    commune: s.commune, profilePhotoUrl: s.profilePhotoUrl, coverPhotoUrl: s.coverPhotoUrl, isOpen: s.isOpen,
    openingHoursEnabled: s.hours.length > 0, hours: s.hours, lat: s.lat, lon: s.lon, rating: ratingDto(s.rating),
    createdAt: s.createdAt, products: products ? products.map(productDto) : [],
  };
}

function orderDto(o) {
  const s = S.stores.get(o.storeId), pu = S.users.get(o.passengerUserId), d = o.driverId ? S.drivers.get(o.driverId) : null;
  const du = d ? S.users.get(d.userId) : null;
  return {
    id: o.id, code: o.code, status: o.status, subtotalFc: int(o.subtotalFc), deliveryFeeFc: int(o.deliveryFeeFc),
    totalFc: int(o.totalFc), distanceKm: o.distanceKm, deliveryLat: o.deliveryLat, deliveryLon: o.deliveryLon,
    deliveryNote: o.deliveryNote, acceptedAt: o.acceptedAt, pickedUpAt: o.pickedUpAt, deliveredAt: o.deliveredAt,
    createdAt: o.createdAt,
    items: o.items.map((i) => ({ productId: i.productId, name: i.name, quantity: int(i.quantity), unitPriceFc: int(i.unitPriceFc) })),
    store: s ? { id: s.id, name: s.name, type: s.type, phone: s.phone, address: s.address } : null,
    passenger: pu ? { name: pu.name, phone: pu.phone } : null,
    driver: d ? { name: du.name, photoUrl: du.photoUrl, motoPlate: d.motoPlate, motoBrand: d.motoBrand, motoColor: d.motoColor, rating: ratingDto(d.rating) } : null,
  };
}

module.exports = {
  S, resetState, ApiError, fail, bad, invalid, notFound, forbidden, conflict,
  now, newId, randomCode, r2, int, str, blank, num, isNum, pick, norm, hashPassword, checkPassword, normPhone, latLng,
  city, requireCity, commune, haversineKm, roadKm, route, fareQuote, fareQuoteDto, rideFare, MAX_RIDE_KM,
  MAX_DELIVERY_KM, deliveryFee, B2B, ratingDto, userDto, driverOf, storeOf, orgOf, authResponse, passengerMeDto,
  driverMeDto, productDto, priceOf, storeProducts, storeDto, orderDto,
};
