// Stand-in for the Sika app's backend: reference data only (cities, communes, places,
// meet points, mobile-money agents, police number). Coordinates are approximate.
'use strict';

// City centres: the same values as core/ui/CityCenter.kt; average moto speed; local time offset.
const CITIES = [
  { slug: 'kinshasa', name: 'Kinshasa', lat: -4.3045, lon: 15.313, speedKmh: 20, utcOffsetMin: 60 },
  { slug: 'bunia', name: 'Bunia', lat: 1.5596, lon: 30.2522, speedKmh: 25, utcOffsetMin: 120 },
  { slug: 'matadi', name: 'Matadi', lat: -5.8174, lon: 13.4506, speedKmh: 22, utcOffsetMin: 60 },
  { slug: 'muanda', name: 'Muanda', lat: -5.9312, lon: 12.3506, speedKmh: 28, utcOffsetMin: 60 },
];

// Communes: the slugs of platform/auth/RegisterScreen.kt (COMMUNES_BY_CITY), with their centres.
const KINSHASA_COMMUNES = [
  ['bandalungwa', 'Bandalungwa', -4.3420, 15.2830], ['barumbu', 'Barumbu', -4.3150, 15.3250],
  ['bumbu', 'Bumbu', -4.3780, 15.2860], ['gombe', 'Gombe', -4.3055, 15.3128],
  ['kalamu', 'Kalamu', -4.3500, 15.3170], ['kasa-vubu', 'Kasa-Vubu', -4.3380, 15.3020],
  ['kimbanseke', 'Kimbanseke', -4.4330, 15.3960], ['kinshasa', 'Kinshasa', -4.3230, 15.3120],
  ['kintambo', 'Kintambo', -4.3300, 15.2660], ['kisenso', 'Kisenso', -4.4150, 15.3400],
  ['lemba', 'Lemba', -4.3833, 15.3110], ['limete', 'Limete', -4.3633, 15.3446],
  ['lingwala', 'Lingwala', -4.3200, 15.3000], ['makala', 'Makala', -4.3930, 15.3000],
  ['maluku', 'Maluku', -4.0580, 15.5620], ['masina', 'Masina', -4.3928, 15.4000],
  ['matete', 'Matete', -4.3950, 15.3300], ['mont-ngafula', 'Mont Ngafula', -4.4500, 15.2700],
  ['ndjili', 'Ndjili', -4.3900, 15.3700], ['ngaba', 'Ngaba', -4.4000, 15.3120],
  ['ngaliema', 'Ngaliema', -4.3500, 15.2400], ['nsele', 'Nsele', -4.3700, 15.5000],
  ['selembao', 'Selembao', -4.3850, 15.2750],
];
const COMMUNES = {
  kinshasa: KINSHASA_COMMUNES.map(([slug, name, lat, lon]) => ({ slug, name, lat, lon })),
};
for (const c of CITIES) {
  if (!COMMUNES[c.slug]) COMMUNES[c.slug] = [{ slug: 'centre-ville', name: 'Centre-ville', lat: c.lat, lon: c.lon }];
}

// Places (POIs) per city: [name, communeSlug, category, lat, lon]. The first five are the
// delivery POINTS of module/passenger/markets/StoreScreens.2.kt.
const PLACE_ROWS = {
  kinshasa: [
    ['Gombe (centre)', 'gombe', 'LANDMARK', -4.3055, 15.3128],
    ['Limete (industriel)', 'limete', 'LANDMARK', -4.3633, 15.3446],
    ['Lemba', 'lemba', 'LANDMARK', -4.3833, 15.3110],
    ['Matete', 'matete', 'LANDMARK', -4.3950, 15.3300],
    ['Masina (rive)', 'masina', 'LANDMARK', -4.3928, 15.4000],
    ['Gare Centrale', 'gombe', 'TRANSPORT', -4.3010, 15.3155],
    ['Boulevard du 30 Juin', 'gombe', 'LANDMARK', -4.3080, 15.3050],
    ['Beach Ngobila', 'gombe', 'TRANSPORT', -4.3020, 15.3190],
    ['Hôtel de Ville', 'gombe', 'ADMIN', -4.3085, 15.2995],
    ['Hôpital Général de Kinshasa', 'gombe', 'HOSPITAL', -4.3220, 15.2980],
    ['Grand Marché (Zando)', 'kinshasa', 'MARKET', -4.3190, 15.3120],
    ['Rond-point Huileries', 'lingwala', 'LANDMARK', -4.3180, 15.2990],
    ['Stade des Martyrs', 'lingwala', 'LANDMARK', -4.3310, 15.2980],
    ['Palais du Peuple', 'lingwala', 'ADMIN', -4.3270, 15.3030],
    ['Marché Gambela', 'kasa-vubu', 'MARKET', -4.3345, 15.3060],
    ['Hôpital du Cinquantenaire', 'kasa-vubu', 'HOSPITAL', -4.3395, 15.3005],
    ['Rond-point Victoire', 'kalamu', 'LANDMARK', -4.3390, 15.3110],
    ['Marché de Bandal', 'bandalungwa', 'MARKET', -4.3440, 15.2850],
    ['Kintambo Magasin', 'kintambo', 'LANDMARK', -4.3290, 15.2740],
    ['Échangeur de Limete', 'limete', 'LANDMARK', -4.3520, 15.3410],
    ['Place Commerciale de Limete', 'limete', 'MARKET', -4.3700, 15.3380],
    ['Rond-point Ngaba', 'ngaba', 'LANDMARK', -4.3900, 15.3170],
    ['Université de Kinshasa (UNIKIN)', 'lemba', 'SCHOOL', -4.4180, 15.3090],
    ['Université Pédagogique Nationale', 'ngaliema', 'SCHOOL', -4.4040, 15.2600],
    ['Marché de la Liberté', 'masina', 'MARKET', -4.3880, 15.3880],
    ['Aéroport de N\'djili', 'nsele', 'TRANSPORT', -4.3858, 15.4446],
  ],
  matadi: [
    ['Port de Matadi', 'centre-ville', 'TRANSPORT', -5.8230, 13.4530],
    ['Marché Central de Matadi', 'centre-ville', 'MARKET', -5.8180, 13.4560],
    ['Gare de Matadi', 'centre-ville', 'TRANSPORT', -5.8200, 13.4480],
    ['Hôpital Kinkanda', 'centre-ville', 'HOSPITAL', -5.8100, 13.4600],
    ['Pont Maréchal', 'centre-ville', 'LANDMARK', -5.8420, 13.4380],
  ],
  muanda: [
    ['Plage de Muanda', 'centre-ville', 'LANDMARK', -5.9350, 12.3400],
    ['Marché de Muanda', 'centre-ville', 'MARKET', -5.9300, 12.3520],
    ['Hôpital Général de Muanda', 'centre-ville', 'HOSPITAL', -5.9280, 12.3550],
    ['Aéroport de Muanda', 'centre-ville', 'TRANSPORT', -5.9240, 12.3600],
  ],
  bunia: [
    ['Marché Central de Bunia', 'centre-ville', 'MARKET', 1.5620, 30.2500],
    ['Rond-point de Bunia', 'centre-ville', 'LANDMARK', 1.5596, 30.2520],
    ['Hôpital Général de Bunia', 'centre-ville', 'HOSPITAL', 1.5550, 30.2480],
    ['Stade de Bunia', 'centre-ville', 'LANDMARK', 1.5650, 30.2550],
    ['Aéroport de Bunia', 'centre-ville', 'TRANSPORT', 1.5657, 30.2206],
  ],
};
const PLACES = [];
for (const [citySlug, rows] of Object.entries(PLACE_ROWS)) {
  rows.forEach(([name, commune, category, lat, lon], i) => {
    const communeName = (COMMUNES[citySlug].find((c) => c.slug === commune) || {}).name || null;
    PLACES.push({ id: `poi-${citySlug}-${i + 1}`, citySlug, name, commune: communeName, category, lat, lon });
  });
}

// Meet points (reference points) per city: [name, lat, lon].
const MEET_ROWS = {
  kinshasa: [
    ['Arrêt Gare Centrale', -4.3018, 15.3148], ['Place de la Poste', -4.3048, 15.3122],
    ['Arrêt Immeuble Sozacom', -4.3062, 15.3105], ['Rond-point Forescom', -4.3110, 15.3175],
    ['Arrêt Grand Marché', -4.3195, 15.3110], ['Arrêt Huileries', -4.3175, 15.2995],
    ['Arrêt Rond-point Victoire', -4.3385, 15.3115], ['Arrêt Kalamu Yolo', -4.3460, 15.3180],
    ['Arrêt Bandal Moulaert', -4.3450, 15.2860], ['Arrêt Kintambo Magasin', -4.3295, 15.2750],
    ['Arrêt Échangeur', -4.3515, 15.3420], ['Arrêt Limete 1re rue', -4.3600, 15.3430],
    ['Arrêt Super Lemba', -4.3810, 15.3085], ['Arrêt Lemba Terminus', -4.3850, 15.3130],
    ['Arrêt Rond-point Ngaba', -4.3895, 15.3180], ['Arrêt Matete Marché', -4.3940, 15.3290],
    ['Arrêt UNIKIN (entrée)', -4.4160, 15.3095], ['Arrêt Marché de la Liberté', -4.3875, 15.3870],
    ['Arrêt Masina Petro-Congo', -4.3900, 15.3950],
  ],
  matadi: [['Arrêt Marché Central', -5.8178, 13.4550], ['Arrêt Port', -5.8225, 13.4520], ['Rond-point Ville Basse', -5.8190, 13.4500]],
  muanda: [['Arrêt Marché de Muanda', -5.9302, 12.3515], ['Arrêt Plage', -5.9345, 12.3410], ['Rond-point Muanda', -5.9312, 12.3506]],
  bunia: [['Arrêt Marché Central', 1.5618, 30.2505], ['Rond-point Bunia', 1.5596, 30.2522], ['Arrêt Stade', 1.5645, 30.2548]],
};
const MEET_POINTS = [];
for (const [citySlug, rows] of Object.entries(MEET_ROWS)) {
  for (const [name, lat, lon] of rows) MEET_POINTS.push({ citySlug, name, lat, lon });
}

// Mobile-money agents per city and provider (providers of module/passenger/home/WalletTopUpDialog.kt).
const PROVIDERS = ['AIRTEL_MONEY', 'ORANGE_MONEY', 'MPESA'];
const AGENTS = [
  { id: 'agt-kin-airtel-1', citySlug: 'kinshasa', provider: 'AIRTEL_MONEY', name: 'Airtel Money — Agence Gombe', phone: '+243970000101' },
  { id: 'agt-kin-airtel-2', citySlug: 'kinshasa', provider: 'AIRTEL_MONEY', name: 'Airtel Money — Kiosque Lemba', phone: '+243990000102' },
  { id: 'agt-kin-orange-1', citySlug: 'kinshasa', provider: 'ORANGE_MONEY', name: 'Orange Money — Boulevard du 30 Juin', phone: '+243840000201' },
  { id: 'agt-kin-orange-2', citySlug: 'kinshasa', provider: 'ORANGE_MONEY', name: 'Orange Money — Limete', phone: '+243890000202' },
  { id: 'agt-kin-mpesa-1', citySlug: 'kinshasa', provider: 'MPESA', name: 'M-Pesa — Vodashop Gombe', phone: '+243810000301' },
];
for (const c of CITIES.filter((c) => c.slug !== 'kinshasa')) {
  const pfx = { AIRTEL_MONEY: '97', ORANGE_MONEY: '84', MPESA: '81' };
  const label = { AIRTEL_MONEY: 'Airtel Money', ORANGE_MONEY: 'Orange Money', MPESA: 'M-Pesa' };
  PROVIDERS.forEach((p, i) => AGENTS.push({
    id: `agt-${c.slug}-${p.toLowerCase()}`, citySlug: c.slug, provider: p,
    name: `${label[p]} — ${c.name} centre`, phone: `+243${pfx[p]}00004${CITIES.indexOf(c)}${i}`,
  }));
}

const POLICE_PHONE = process.env.POLICE_PHONE || '112';

module.exports = { CITIES, COMMUNES, PLACES, MEET_POINTS, PROVIDERS, AGENTS, POLICE_PHONE };
