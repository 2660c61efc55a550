// Stand-in for the Sika app's backend: stores, products, orders, the store → wewa delivery
// market, the B2B organization and its shipments (the /api routes of SikaApi for them).
'use strict';
const C = require('./core');
const { S, str, blank, num, isNum, int, pick, now, newId, invalid, notFound, forbidden, conflict, fail } = C;

const ORDER_FLOW = ['PENDING', 'ACCEPTED', 'PREPARING', 'READY'];
const ORDER_STATUSES = [...ORDER_FLOW, 'PICKED_UP', 'DELIVERED', 'CANCELLED'];
const SHIPMENT_FLOW = ['CREATED', 'ASSIGNED', 'PICKED_UP', 'DELIVERED'];
const WEEKDAYS = ['SUNDAY', 'MONDAY', 'TUESDAY', 'WEDNESDAY', 'THURSDAY', 'FRIDAY', 'SATURDAY'];

// isOpen=false always wins; with hours set, the store is open only within today's slots.
function isOpenNow(s) {
  if (!s.isOpen) return false;
  if (!s.hours.length) return true;
  const local = new Date(Date.now() + (C.city(s.citySlug) || { utcOffsetMin: 60 }).utcOffsetMin * 60000); // hours are local time
  const day = WEEKDAYS[local.getUTCDay()], min = local.getUTCHours() * 60 + local.getUTCMinutes();
  return s.hours.some((h) => h.weekday === day && min >= h.openMinutes && min < h.closeMinutes);
}
const myStore = (u) => C.storeOf(u) || notFound('Aucune boutique pour ce compte');
const myOrg = (u) => C.orgOf(u) || forbidden('Réservé aux comptes entreprise');
const newOrderCode = () => `CMD-${C.randomCode(5, 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789')}`;

function promoFields(p, b) {
  const promo = num(b.promoPriceFc), hours = num(b.promoHours);
  if (b.promoPriceFc === undefined && b.promoHours === undefined) return;
  const price = b.promoPriceFc === undefined ? p.promoPriceFc : promo;
  if (!Number.isInteger(price) || price <= 0 || price >= p.basePriceFc) invalid('Prix promo invalide (inférieur au prix de base)');
  const running = p.promoUntil && Date.parse(p.promoUntil) > Date.now();
  if (b.promoHours !== undefined || !running) {
    if (!Number.isInteger(hours) || hours <= 0) invalid('Durée de la promo invalide (en heures)');
    p.promoUntil = new Date(Date.now() + hours * 3600 * 1000).toISOString();
  }
  p.promoPriceFc = price;
}

function shipmentDto(sh) {
  return {
    id: sh.id, trackingNumber: sh.trackingNumber, status: sh.status, createdAt: sh.createdAt, updatedAt: sh.updatedAt,
    pickedUpAt: sh.pickedUpAt, deliveredAt: sh.deliveredAt, pickupLabel: sh.pickupLabel, deliveryLabel: sh.deliveryLabel,
    deliveryContactName: sh.deliveryContactName, deliveryContactPhone: sh.deliveryContactPhone, parcelType: sh.parcelType,
    parcelDescription: sh.parcelDescription, isFragile: sh.isFragile, deliveryFeeFc: int(sh.deliveryFeeFc),
    commissionFc: int(sh.commissionFc), courierEarningFc: int(sh.courierEarningFc), paymentMethod: sh.paymentMethod,
    vehicleType: 'MOTORCYCLE', courierId: sh.courierId,
  };
}

// B2B price from the two points (road distance) and the tariff, or the tariff the client locked.
function b2bQuote(b) {
  const pickup = C.latLng(b.pickup, 'de prise en charge'), delivery = C.latLng(b.delivery, 'de livraison');
  const devis = b.useDevisFrom || {};
  const basePriceFc = isNum(devis.basePriceFc) ? int(devis.basePriceFc) : C.B2B.basePriceFc;
  const perKmFc = isNum(devis.perKmFc) ? num(devis.perKmFc) : C.B2B.perKmFc;
  const distanceKm = C.roadKm(pickup, delivery);
  const deliveryFeeFc = Math.round(basePriceFc + perKmFc * distanceKm);
  const commissionFc = Math.round(deliveryFeeFc * C.B2B.commissionRate);
  return { distanceKm, basePriceFc, perKmFc, deliveryFeeFc, commissionFc, courierEarningFc: deliveryFeeFc - commissionFc };
}
const pointPhone = (p) => (p || {}).contactPhone;
const pointName = (p) => (p || {}).contactName;

function advanceShipment(sh, status, proofPhotoUrl, courierId) {
  const from = SHIPMENT_FLOW.indexOf(sh.status);
  if (sh.status === 'DELIVERED' || sh.status === 'CANCELLED') conflict(`Expédition déjà ${sh.status}`, 'INVALID_STATE');
  const target = status ? str(status).toUpperCase() : SHIPMENT_FLOW[from + 1];
  if (target !== 'CANCELLED' && SHIPMENT_FLOW.indexOf(target) <= from) invalid(`Statut invalide : ${target}`);
  const at = now();
  if (SHIPMENT_FLOW.indexOf(target) >= 2 && !sh.pickedUpAt) sh.pickedUpAt = at;
  if (target === 'DELIVERED') sh.deliveredAt = at;
  if (courierId) sh.courierId = courierId;
  if (proofPhotoUrl) sh.proofPhotoUrl = proofPhotoUrl;
  Object.assign(sh, { status: target, updatedAt: at });
  return sh;
}

module.exports = function mountShop(api) {
  // ===== Stores (public catalogue) =====
  api.get('/stores', (req, res) => {
    const type = str(req.query.type).toUpperCase();
    res.json([...S.stores.values()].filter((s) => !type || s.type === type).map((s) => C.storeDto(s)));
  });

  api.get('/stores/promos', (req, res) => {
    res.json([...S.products.values()].filter((p) => p.active && C.productDto(p).onPromo).map((p) => {
      const s = S.stores.get(p.storeId), d = C.productDto(p);
      return { id: d.id, name: d.name, ingredients: d.ingredients, photoUrl: d.photoUrl, basePriceFc: d.basePriceFc, priceFc: d.priceFc, onPromo: true, promoUntil: d.promoUntil, storeId: s.id, storeName: s.name, storeType: s.type, storePhotoUrl: s.profilePhotoUrl };
    }));
  });

  // ===== Merchant space (registered before stores/:id) =====
  api.get('/stores/me', (req, res) => { const s = myStore(req.user); res.json(C.storeDto(s, C.storeProducts(s, true))); });

  api.patch('/stores/me', (req, res) => {
    const s = myStore(req.user), b = req.body;
    if (b.isOpen !== undefined) s.isOpen = b.isOpen === true;
    const address = pick(b, 'address', 'location');
    if (address !== undefined) s.address = str(address) || null;
    if (b.profilePhotoUrl !== undefined) s.profilePhotoUrl = str(b.profilePhotoUrl) || null;
    if (b.coverPhotoUrl !== undefined) s.coverPhotoUrl = str(b.coverPhotoUrl) || null;
    res.json(C.storeDto(s, C.storeProducts(s, true)));
  });

  api.post('/stores/me/location', (req, res) => {
    const s = myStore(req.user);
    if (!isNum(req.body.lat) || !isNum(req.body.lon)) invalid('Position invalide');
    Object.assign(s, { lat: num(req.body.lat), lon: num(req.body.lon) });
    res.json(C.storeDto(s, C.storeProducts(s, true)));
  });

  api.patch('/stores/me/hours', (req, res) => {
    const s = myStore(req.user);
    const hours = Array.isArray(req.body.hours) ? req.body.hours : [];
    s.hours = hours.map((h) => {
      const weekday = str(h && h.weekday).toUpperCase(), open = num(h && h.openMinutes), close = num(h && h.closeMinutes);
      if (!WEEKDAYS.includes(weekday)) invalid(`Jour inconnu : ${weekday || '—'}`);
      if (!Number.isInteger(open) || !Number.isInteger(close) || open < 0 || close > 1440 || open >= close) invalid('Horaires invalides (ouverture avant fermeture)');
      return { weekday, openMinutes: open, closeMinutes: close };
    });
    res.json(C.storeDto(s, C.storeProducts(s, true)));
  });

  api.get('/stores/me/orders', (req, res) => {
    const s = myStore(req.user);
    res.json([...S.orders.values()].filter((o) => o.storeId === s.id).reverse().map(C.orderDto));
  });

  api.post('/stores/me/orders/:id/status', (req, res) => {
    const s = myStore(req.user);
    const o = S.orders.get(req.params.id);
    if (!o || o.storeId !== s.id) notFound('Commande introuvable');
    const status = str(req.body.status).toUpperCase();
    if (!ORDER_STATUSES.includes(status)) invalid(`Statut inconnu : ${status || '—'}`);
    const i = ORDER_FLOW.indexOf(o.status);
    const ok = status === 'CANCELLED' ? i >= 0 && i < 3 : i >= 0 && ORDER_FLOW[i + 1] === status;
    if (!ok) conflict(`Passage de ${o.status} à ${status} impossible.`, 'INVALID_STATE');
    o.status = status;
    res.json(C.orderDto(o));
  });

  api.get('/stores/me/products', (req, res) => res.json(C.storeProducts(myStore(req.user), true).map(C.productDto)));

  api.post('/stores/me/products', (req, res) => {
    const s = myStore(req.user), b = req.body;
    const basePriceFc = num(b.basePriceFc);
    if (blank(b.name)) invalid('Nom du produit requis');
    if (!Number.isInteger(basePriceFc) || basePriceFc <= 0) invalid('Prix invalide');
    const p = { id: newId('prd'), storeId: s.id, name: str(b.name), ingredients: str(b.ingredients), photoUrl: b.photoUrl || null, active: true, basePriceFc, promoPriceFc: null, promoUntil: null, createdAt: now() };
    promoFields(p, b);
    S.products.set(p.id, p);
    res.json(C.productDto(p));
  });

  function myProduct(req) {
    const s = myStore(req.user), p = S.products.get(req.params.id);
    if (!p || p.storeId !== s.id) notFound('Produit introuvable');
    return p;
  }
  api.patch('/stores/me/products/:id', (req, res) => {
    const p = myProduct(req), b = req.body;
    if (b.name !== undefined) { if (blank(b.name)) invalid('Nom du produit requis'); p.name = str(b.name); }
    if (b.ingredients !== undefined) p.ingredients = str(b.ingredients);
    const photo = b.photoUrl;
    if (photo !== undefined) p.photoUrl = str(photo) || null;
    if (b.basePriceFc !== undefined) {
      if (!Number.isInteger(num(b.basePriceFc)) || num(b.basePriceFc) <= 0) invalid('Prix invalide');
      p.basePriceFc = num(b.basePriceFc);
    }
    if (b.active !== undefined) p.active = b.active === true;
    promoFields(p, b);
    res.json(C.productDto(p));
  });

  api.delete('/stores/me/products/:id', (req, res) => { S.products.delete(myProduct(req).id); res.status(204).end(); });

  // ===== Store detail and delivery quote =====
  api.get('/stores/:id', (req, res) => {
    const s = S.stores.get(req.params.id) || notFound('Boutique introuvable');
    res.json(C.storeDto(s, C.storeProducts(s, false)));
  });

  function deliveryTo(s, lat, lon) {
    if (s.lat == null || s.lon == null) conflict("Cette boutique n'a pas encore de position.", 'STORE_NOT_LOCATED');
    const distanceKm = C.r2(C.haversineKm({ lat: s.lat, lon: s.lon }, { lat, lon })); // straight line, as the 10 km promise
    if (distanceKm > C.MAX_DELIVERY_KM) fail(422, 'TOO_FAR', 'Livraison limitée à 10 km de la boutique.');
    return { distanceKm, feeFc: C.deliveryFee(distanceKm) };
  }
  api.get('/stores/:id/delivery-quote', (req, res) => {
    const s = S.stores.get(req.params.id) || notFound('Boutique introuvable');
    if (!isNum(req.query.lat) || !isNum(req.query.lon)) C.bad('Paramètres lat et lon requis');
    res.json({ ...deliveryTo(s, num(req.query.lat), num(req.query.lon)), currency: 'FC' });
  });

  // ===== Orders (passenger) =====
  api.post('/orders', (req, res) => {
    const b = req.body;
    const s = S.stores.get(str(b.storeId)) || notFound('Boutique introuvable');
    if (!isOpenNow(s)) conflict('Boutique fermée', 'STORE_CLOSED');
    let lat = num(b.deliveryLat), lon = num(b.deliveryLon);
    if (!Number.isFinite(lat) || !Number.isFinite(lon)) invalid('Adresse de livraison invalide');
    const lines = new Map();
    for (const it of Array.isArray(b.items) ? b.items : []) {
      const q = num(it.quantity);
      if (!Number.isInteger(q) || q <= 0) invalid('Quantité invalide');
      const p = S.products.get(str(it.productId));
      if (!p || p.storeId !== s.id || !p.active) invalid('Produit indisponible');
      lines.set(p.id, (lines.get(p.id) || 0) + q);
    }
    if (!lines.size) invalid('Panier vide');
    const { distanceKm, feeFc } = deliveryTo(s, lat, lon);
    const items = [...lines].map(([id, quantity]) => { const p = S.products.get(id); return { productId: id, name: p.name, quantity, unitPriceFc: C.priceOf(p) }; });
    const subtotalFc = items.reduce((t, i) => t + i.unitPriceFc * i.quantity, 0);
    const o = {
      id: newId('ord'), code: newOrderCode(), status: 'PENDING', storeId: s.id, passengerUserId: req.user.id, items, subtotalFc,
      deliveryFeeFc: feeFc, totalFc: subtotalFc + feeFc, distanceKm, deliveryLat: lat, deliveryLon: lon,
      deliveryNote: str(b.deliveryNote) || null, driverId: null, acceptedAt: null, pickedUpAt: null, deliveredAt: null, createdAt: now(),
    };
    S.orders.set(o.id, o);
    res.json(C.orderDto(o));
  });

  api.get('/orders', (req, res) => res.json([...S.orders.values()].filter((o) => o.passengerUserId === req.user.id).reverse().map(C.orderDto)));

  api.get('/orders/:id', (req, res) => {
    const o = S.orders.get(req.params.id), d = C.driverOf(req.user), s = C.storeOf(req.user);
    if (!o || !(o.passengerUserId === req.user.id || (s && s.id === o.storeId) || (d && d.id === o.driverId))) notFound('Commande introuvable');
    res.json(C.orderDto(o));
  });

  api.post('/orders/:id/review', (req, res) => {
    const o = S.orders.get(req.params.id);
    if (!o || o.passengerUserId !== req.user.id) notFound('Commande introuvable');
    if (o.status !== 'DELIVERED') conflict("La commande n'est pas encore livrée.", 'INVALID_STATE');
    if (o.review) conflict('Cette commande a déjà été notée.', 'ALREADY_REVIEWED');
    const score = num(req.body.score), comment = str(req.body.comment);
    if (!Number.isInteger(score) || score < 1 || score > 5) invalid('La note doit être comprise entre 1 et 5.');
    if (comment.length < 50) invalid('Commentaire : 50 caractères minimum.');
    const imageUrl = str(req.body.imageUrl) || null;
    const tokensEarned = imageUrl ? 20 : 10;
    o.review = { score, comment, imageUrl, at: now() };
    const s = S.stores.get(o.storeId);
    s.rating.sum += score; s.rating.count += 1;
    S.passengers.get(req.user.id).tokenBalance += tokensEarned;
    res.json({ tokensEarned, rating: C.ratingDto(s.rating) });
  });

  // ===== Market (store deliveries taken by wewas) =====
  const marketDriver = (u) => C.driverOf(u) || notFound('Aucun profil wewa');
  api.get('/market/orders', (req, res) => {
    const d = marketDriver(req.user);
    res.json([...S.orders.values()].filter((o) => o.status === 'READY' && !o.driverId && S.stores.get(o.storeId).citySlug === d.citySlug).map(C.orderDto));
  });

  api.get('/market/orders/mine', (req, res) => {
    const d = marketDriver(req.user);
    res.json([...S.orders.values()].filter((o) => o.driverId === d.id && o.status !== 'DELIVERED').reverse().map(C.orderDto));
  });

  function marketOrder(req, mustBeMine) {
    const d = marketDriver(req.user), o = S.orders.get(req.params.id) || notFound('Commande introuvable');
    if (mustBeMine && o.driverId !== d.id) forbidden("Cette livraison n'est pas la vôtre.");
    return { d, o };
  }
  api.post('/market/orders/:id/accept', (req, res) => {
    const { d, o } = marketOrder(req, false);
    if (d.status !== 'VERIFIED') forbidden("Votre profil wewa n'est pas encore vérifié.");
    if (o.driverId) conflict('Cette commande a déjà été prise.', 'ALREADY_TAKEN');
    if (o.status !== 'READY') conflict("Cette commande n'est pas prête.", 'INVALID_STATE');
    Object.assign(o, { driverId: d.id, acceptedAt: now() });
    res.json(C.orderDto(o));
  });
  api.post('/market/orders/:id/pickup', (req, res) => {
    const { o } = marketOrder(req, true);
    if (o.status !== 'READY') conflict(`Retrait impossible : commande ${o.status}.`, 'INVALID_STATE');
    Object.assign(o, { status: 'PICKED_UP', pickedUpAt: now() });
    res.json(C.orderDto(o));
  });
  api.post('/market/orders/:id/delivered', (req, res) => {
    const { o } = marketOrder(req, true);
    if (o.status !== 'PICKED_UP') conflict(`Livraison impossible : commande ${o.status}.`, 'INVALID_STATE');
    Object.assign(o, { status: 'DELIVERED', deliveredAt: now() });
    res.json(C.orderDto(o));
  });

  // ===== B2B =====
  api.get('/organization', (req, res) => {
    const o = C.orgOf(req.user) || notFound('Aucune organisation pour ce compte');
    const owner = S.users.get(o.ownerId);
    res.json({
      id: o.id, name: o.name, slug: o.slug, status: o.status, address: o.address, loginCitySlug: o.loginCitySlug,
      loginCommuneSlug: o.loginCommuneSlug, walletBalanceFc: int(o.walletBalanceFc), settlementFrequency: o.settlementFrequency,
      owner: { id: owner.id, name: owner.name, phone: owner.phone },
    });
  });

  api.post('/b2b/quote', (req, res) => res.json(b2bQuote(req.body)));

  api.post('/b2b/shipments', (req, res) => {
    const org = myOrg(req.user), b = req.body;
    const key = str(b.idempotencyKey);
    const same = key && [...S.shipments.values()].find((x) => x.orgId === org.id && x.idempotencyKey === key);
    if (same) return res.json(shipmentDto(same));
    const q = b2bQuote(b);
    if (blank(pointPhone(b.delivery))) invalid('Téléphone du destinataire requis');
    const phone = C.normPhone(pointPhone(b.delivery)) || invalid('Téléphone du destinataire invalide');
    const parcel = b.parcel || {}, at = now();
    const sh = {
      id: newId('shp'), orgId: org.id, trackingNumber: `SK${C.randomCode(8, 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789')}`, status: 'CREATED',
      createdAt: at, updatedAt: at, pickedUpAt: null, deliveredAt: null, pickupLabel: str(b.pickup.label) || null,
      deliveryLabel: str(b.delivery.label) || null, deliveryContactName: str(pointName(b.delivery)) || null, deliveryContactPhone: phone,
      pickupContactPhone: C.normPhone(pointPhone(b.pickup)), parcelType: str(parcel.type) || null, parcelDescription: str(parcel.description) || null,
      isFragile: parcel.isFragile === true, deliveryFeeFc: q.deliveryFeeFc, commissionFc: q.commissionFc,
      courierEarningFc: q.courierEarningFc, paymentMethod: str(b.paymentMethod).toUpperCase() || 'PREPAID',
      isSandbox: b.isSandbox === true, idempotencyKey: key || null, courierId: null, proofPhotoUrl: null,
    };
    S.shipments.set(sh.id, sh);
    res.json(shipmentDto(sh));
  });

  api.get('/b2b/shipments', (req, res) => {
    const org = myOrg(req.user), status = str(req.query.status).toUpperCase();
    res.json({ items: [...S.shipments.values()].filter((x) => x.orgId === org.id && (!status || x.status === status)).reverse().map(shipmentDto) });
  });

  api.get('/b2b/track/:tn', (req, res) => {
    const tn = str(req.params.tn).toUpperCase();
    const sh = [...S.shipments.values()].find((x) => x.trackingNumber === tn) || notFound('Numéro de suivi inconnu');
    res.json({
      trackingNumber: sh.trackingNumber, status: sh.status, createdAt: sh.createdAt, pickedUpAt: sh.pickedUpAt, deliveredAt: sh.deliveredAt,
      pickupLabel: sh.pickupLabel, deliveryLabel: sh.deliveryLabel, deliveryContactName: sh.deliveryContactName,
      hasProof: !!sh.proofPhotoUrl, proofPhotoUrl: sh.proofPhotoUrl, deliveryFeeFc: int(sh.deliveryFeeFc),
    });
  });

  function myShipment(req) {
    const org = myOrg(req.user), id = str(req.params.id);
    const sh = S.shipments.get(id) || [...S.shipments.values()].find((x) => x.trackingNumber === id.toUpperCase());
    if (!sh || sh.orgId !== org.id) notFound('Expédition introuvable');
    return sh;
  }
  api.post('/b2b/shipments/:id/dispute', (req, res) => {
    const sh = myShipment(req), reason = str(req.body.reason).toUpperCase();
    if (!reason) invalid('Motif du litige requis');
    if ([...S.disputes.values()].some((x) => x.shipmentId === sh.id && x.status === 'OPEN')) conflict('Un litige est déjà ouvert pour cette expédition.', 'DISPUTE_OPEN');
    const evidence = Array.isArray(req.body.evidence) ? req.body.evidence.map(str).filter(Boolean) : [];
    const dsp = { id: newId('dsp'), shipmentId: sh.id, status: 'OPEN', reason, evidence, comment: str(req.body.comment) || null, createdAt: now() };
    S.disputes.set(dsp.id, dsp);
    res.json({ id: dsp.id, status: dsp.status, reason });
  });

  api.post('/b2b/shipments/:id/rate', (req, res) => {
    const sh = myShipment(req), score = num(req.body.score);
    if (!Number.isInteger(score) || score < 1 || score > 5) invalid('La note doit être comprise entre 1 et 5.');
    if (sh.status !== 'DELIVERED') conflict("L'expédition n'est pas encore livrée.", 'INVALID_STATE');
    if (S.shipmentRatings.has(sh.id)) conflict('Cette expédition a déjà été notée.', 'ALREADY_REVIEWED');
    const r = { id: newId('rat'), shipmentId: sh.id, score, comment: str(req.body.comment) || null };
    S.shipmentRatings.set(sh.id, r);
    res.json(r);
  });
};

module.exports.advanceShipment = advanceShipment;
