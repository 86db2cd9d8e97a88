-- The app's data: source of assets/dataFiles/SkyView.db (build-res.sh runs `sqlite3` on it).
-- Bodies with what the screens show and a fixed sky position for the engine stand-in, the
-- group tables the search screens name, the favourites, satellite passes and cities.
PRAGMA user_version = 1;
BEGIN;

-- Category is the BodyInfo.Category_* bit; Image_File is a path under files/imageFiles ('' for
-- none); Azimuth (from north, east positive) and Altitude are degrees.
CREATE TABLE Body (
  Body_ID INTEGER PRIMARY KEY,
  Display_Name TEXT NOT NULL,
  Category INTEGER NOT NULL,
  Caption TEXT NOT NULL,
  Description TEXT NOT NULL,
  Image_File TEXT NOT NULL DEFAULT '',
  Search_Names TEXT NOT NULL,
  Azimuth REAL NOT NULL,
  Altitude REAL NOT NULL
);
-- Rows of the detail view's data table, in Row_Order.
CREATE TABLE Body_Data (Body_ID INTEGER NOT NULL, Row_Order INTEGER NOT NULL, Label TEXT NOT NULL, Value TEXT NOT NULL, PRIMARY KEY (Body_ID, Row_Order));
-- Tidbits, paged in Tidbit_Order.
CREATE TABLE Body_Tidbit (Body_ID INTEGER NOT NULL, Tidbit_Order INTEGER NOT NULL, Tidbit TEXT NOT NULL, PRIMARY KEY (Body_ID, Tidbit_Order));

CREATE TABLE Group_Solar_System (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Stars (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Star_Clusters_SV_Pro (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Nebulae_SV_Pro (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Galaxies_SV_Pro (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Galactic_Clusters_SV_Pro (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Constellation_Western_88 (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Satellite_Earth_Brightest (Body_ID INTEGER PRIMARY KEY);
CREATE TABLE Group_Messier_SV_Pro (Body_ID INTEGER PRIMARY KEY);
-- Written by the user (star button); kept across upgrades by the install step.
CREATE TABLE Group_Favorites (Body_ID INTEGER PRIMARY KEY);

-- Satellite passes, repeated daily: Start_Minute counts from local midnight of the scene date.
CREATE TABLE Satellite_Pass (Body_ID INTEGER NOT NULL, Start_Minute INTEGER NOT NULL, Duration_Seconds INTEGER NOT NULL, Max_Altitude REAL NOT NULL, Magnitude REAL NOT NULL, PRIMARY KEY (Body_ID, Start_Minute));

CREATE TABLE Country (Country_Code TEXT PRIMARY KEY, Name TEXT NOT NULL);
CREATE TABLE City (Country_Code TEXT NOT NULL, Name TEXT NOT NULL, Latitude REAL NOT NULL, Longitude REAL NOT NULL);

-- Solar system
INSERT INTO Body VALUES (250001, 'Sun', 1, 'Our star', 'The <b>Sun</b> is the G-type main-sequence star at the centre of the Solar System. <i>Never look at it through binoculars or a telescope.</i>', 'Sun/Sun.png', 'Sun Sol', 200, -30);
INSERT INTO Body VALUES (250002, 'Mercury', 8, 'Innermost planet', '<b>Mercury</b> is the smallest planet and the closest to the Sun. It is only seen low in twilight.', 'Planets/Mercury.png', 'Mercury', 250, -5);
INSERT INTO Body VALUES (250003, 'Venus', 8, 'The evening star', '<b>Venus</b> is the brightest planet, wrapped in thick clouds of sulphuric acid.', 'Planets/Venus.png', 'Venus Evening Star Morning Star', 265, 12);
INSERT INTO Body VALUES (250004, 'Moon (Luna)', 4, 'Earth''s natural satellite', 'The <b>Moon</b> keeps the same face turned towards Earth and is the only other world people have walked on.', 'Moon/Moon.png', 'Moon Luna', 120, 35);
INSERT INTO Body VALUES (250005, 'Mars', 8, 'The red planet', '<b>Mars</b> owes its colour to iron oxide dust. It has the tallest volcano in the Solar System.', 'Planets/Mars.png', 'Mars Red Planet', 95, 22);
INSERT INTO Body VALUES (250006, 'Jupiter', 8, 'Largest planet', '<b>Jupiter</b> is a gas giant more massive than all the other planets together.', 'Planets/Jupiter.png', 'Jupiter Jove', 160, 48);
INSERT INTO Body VALUES (250007, 'Saturn', 8, 'The ringed planet', '<b>Saturn</b> has the brightest ring system, made of ice and rock.', 'Planets/Saturn.png', 'Saturn', 215, 28);
INSERT INTO Body VALUES (250008, 'Uranus', 8, 'Ice giant', '<b>Uranus</b> rotates on its side, so each pole gets 42 years of sunlight.', 'Planets/Uranus.png', 'Uranus', 70, 15);
INSERT INTO Body VALUES (250009, 'Neptune', 8, 'Outermost planet', '<b>Neptune</b> was found by mathematics before it was seen.', 'Planets/Neptune.png', 'Neptune', 230, 8);
INSERT INTO Body VALUES (250010, 'Pluto', 16, 'Dwarf planet', '<b>Pluto</b> is a dwarf planet of the Kuiper belt, visited by New Horizons in 2015.', 'Planets/Pluto.png', 'Pluto Dwarf Planet', 185, -20);

-- Stars
INSERT INTO Body VALUES (100001, 'Sirius (Alpha Canis Majoris)', 1024, 'Brightest star in the night sky', '<b>Sirius</b> is a white star 8.6 light years away with a white dwarf companion.', 'Stars/Sirius.png', 'Sirius Alpha Canis Majoris Dog Star', 150, 30);
INSERT INTO Body VALUES (100002, 'Canopus (Alpha Carinae)', 1024, 'Second brightest star', '<b>Canopus</b> is a bright giant used by spacecraft to keep their bearings.', 'Stars/Canopus.png', 'Canopus Alpha Carinae', 165, -10);
INSERT INTO Body VALUES (100003, 'Arcturus (Alpha Bootis)', 1024, 'Orange giant', '<b>Arcturus</b> is the brightest star of the northern celestial hemisphere.', 'Stars/Arcturus.png', 'Arcturus Alpha Bootis', 60, 40);
INSERT INTO Body VALUES (100004, 'Rigil Kentaurus (Alpha Centauri)', 1024, 'Nearest star system', '<b>Alpha Centauri</b> is a triple system 4.4 light years away.', 'Stars/RigilKentaurus.png', 'Rigil Kentaurus Alpha Centauri Toliman', 175, -40);
INSERT INTO Body VALUES (100005, 'Vega (Alpha Lyrae)', 1024, 'Summer triangle star', '<b>Vega</b> was the pole star 12,000 years ago and will be again.', 'Stars/Vega.png', 'Vega Alpha Lyrae', 300, 55);
INSERT INTO Body VALUES (100006, 'Capella (Alpha Aurigae)', 1024, 'The goat star', '<b>Capella</b> is two yellow giants orbiting each other.', 'Stars/Capella.png', 'Capella Alpha Aurigae', 30, 60);
INSERT INTO Body VALUES (100007, 'Rigel (Beta Orionis)', 1024, 'Blue supergiant', '<b>Rigel</b> marks the foot of Orion, a blue supergiant 860 light years away.', 'Stars/Rigel.png', 'Rigel Beta Orionis', 140, 20);
INSERT INTO Body VALUES (100010, 'Betelgeuse (Alpha Orionis)', 1024, 'Red supergiant', '<b>Betelgeuse</b> is a red supergiant that will end as a supernova.', 'Stars/Betelgeuse.png', 'Betelgeuse Alpha Orionis', 130, 38);
INSERT INTO Body VALUES (100011, 'Aldebaran (Alpha Tauri)', 1024, 'Eye of the bull', '<b>Aldebaran</b> is an orange giant in front of the Hyades cluster.', 'Stars/Aldebaran.png', 'Aldebaran Alpha Tauri', 110, 45);
INSERT INTO Body VALUES (100017, 'Antares (Alpha Scorpii)', 1024, 'Heart of the scorpion', '<b>Antares</b> is a red supergiant whose name means rival of Mars.', 'Stars/Antares.png', 'Antares Alpha Scorpii', 170, -15);
INSERT INTO Body VALUES (100056, 'Polaris (Alpha Ursae Minoris)', 1024, 'The north star', '<b>Polaris</b> sits within a degree of the north celestial pole.', 'Stars/Polaris.png', 'Polaris North Star Pole Star Alpha Ursae Minoris', 0, 35.2);

-- Star clusters
INSERT INTO Body VALUES (200045, 'Pleiades (M45)', 2048, 'The seven sisters', 'The <b>Pleiades</b> are a young open cluster of hot blue stars.', 'Messier/M45.png', 'Pleiades Seven Sisters Subaru M45', 100, 55);
INSERT INTO Body VALUES (200013, 'Hercules Cluster (M13)', 2048, 'Great globular cluster', '<b>M13</b> holds several hundred thousand old stars.', 'Messier/M13.png', 'Hercules Cluster M13', 50, 25);
INSERT INTO Body VALUES (200101, 'Omega Centauri (NGC 5139)', 2048, 'Largest globular cluster', '<b>Omega Centauri</b> may be the core of a dwarf galaxy.', 'Clusters/OmegaCentauri.png', 'Omega Centauri NGC 5139', 180, -25);
INSERT INTO Body VALUES (200102, 'Hyades', 2048, 'Nearest open cluster', 'The <b>Hyades</b> form the V-shaped face of Taurus.', 'Clusters/Hyades.png', 'Hyades Melotte 25', 112, 40);

-- Nebulae
INSERT INTO Body VALUES (200042, 'Orion Nebula (M42)', 8192, 'Stellar nursery', 'The <b>Orion Nebula</b> is the closest large star-forming region.', 'Messier/M42.png', 'Orion Nebula M42', 145, 25);
INSERT INTO Body VALUES (200001, 'Crab Nebula (M1)', 8192, 'Supernova remnant', 'The <b>Crab Nebula</b> is what remains of the supernova seen in 1054.', 'Messier/M1.png', 'Crab Nebula M1', 105, 50);
INSERT INTO Body VALUES (200057, 'Ring Nebula (M57)', 8192, 'Planetary nebula', 'The <b>Ring Nebula</b> is gas shed by a dying star.', 'Messier/M57.png', 'Ring Nebula M57', 305, 50);
INSERT INTO Body VALUES (200008, 'Lagoon Nebula (M8)', 8192, 'Emission nebula', 'The <b>Lagoon Nebula</b> is visible to the naked eye in Sagittarius.', 'Messier/M8.png', 'Lagoon Nebula M8', 175, -5);
INSERT INTO Body VALUES (200103, 'Helix Nebula (NGC 7293)', 8192, 'Eye of God', 'The <b>Helix Nebula</b> is one of the closest planetary nebulae.', 'Nebulae/Helix.png', 'Helix Nebula NGC 7293', 200, -35);

-- Galaxies
INSERT INTO Body VALUES (200031, 'Andromeda Galaxy (M31)', 16384, 'Nearest large galaxy', 'The <b>Andromeda Galaxy</b> is 2.5 million light years away and approaching us.', 'Messier/M31.png', 'Andromeda Galaxy M31', 40, 70);
INSERT INTO Body VALUES (200033, 'Triangulum Galaxy (M33)', 16384, 'Spiral galaxy', 'The <b>Triangulum Galaxy</b> is the third largest of the Local Group.', 'Messier/M33.png', 'Triangulum Galaxy M33', 60, 65);
INSERT INTO Body VALUES (200051, 'Whirlpool Galaxy (M51)', 16384, 'Interacting galaxy', 'The <b>Whirlpool Galaxy</b> is pulling on a smaller companion.', 'Messier/M51.png', 'Whirlpool Galaxy M51', 330, 30);
INSERT INTO Body VALUES (200201, 'Large Magellanic Cloud', 16384, 'Satellite galaxy', 'The <b>Large Magellanic Cloud</b> orbits the Milky Way.', 'Galaxies/LMC.png', 'Large Magellanic Cloud LMC', 190, -50);

-- Galactic clusters
INSERT INTO Body VALUES (200301, 'Virgo Cluster', 32768, 'Nearest galaxy cluster', 'The <b>Virgo Cluster</b> holds over a thousand galaxies.', 'Galaxies/Virgo.png', 'Virgo Cluster', 280, 20);
INSERT INTO Body VALUES (200302, 'Coma Cluster (Abell 1656)', 32768, 'Rich galaxy cluster', 'The <b>Coma Cluster</b> gave the first hint of dark matter.', 'Galaxies/Coma.png', 'Coma Cluster Abell 1656', 320, 15);

-- Constellations
INSERT INTO Body VALUES (500001, 'Orion', 65536, 'The hunter', '<b>Orion</b> is one of the most recognisable constellations.', 'Constellations/Orion.png', 'Orion Hunter', 135, 30);
INSERT INTO Body VALUES (500002, 'Ursa Major', 65536, 'The great bear', '<b>Ursa Major</b> contains the Big Dipper.', 'Constellations/UrsaMajor.png', 'Ursa Major Great Bear Big Dipper Plough', 345, 45);
INSERT INTO Body VALUES (500003, 'Cassiopeia', 65536, 'The queen', '<b>Cassiopeia</b> is the W-shaped constellation.', 'Constellations/Cassiopeia.png', 'Cassiopeia Queen', 20, 45);
INSERT INTO Body VALUES (500004, 'Scorpius', 65536, 'The scorpion', '<b>Scorpius</b> lies along the Milky Way.', 'Constellations/Scorpius.png', 'Scorpius Scorpion', 165, -20);
INSERT INTO Body VALUES (500005, 'Cygnus', 65536, 'The swan', '<b>Cygnus</b> holds the Northern Cross.', 'Constellations/Cygnus.png', 'Cygnus Swan Northern Cross', 290, 35);
INSERT INTO Body VALUES (500006, 'Crux', 65536, 'The southern cross', '<b>Crux</b> is the smallest constellation.', 'Constellations/Crux.png', 'Crux Southern Cross', 180, -45);

-- Satellites
INSERT INTO Body VALUES (25544, 'ISS (International Space Station)', 131072, 'Crewed orbital station', 'The <b>International Space Station</b> circles Earth every 92 minutes.', 'Satellites/ISS.png', 'ISS International Space Station Zarya', 230, 40);
INSERT INTO Body VALUES (20580, 'HST (Hubble Space Telescope)', 131072, 'Orbiting observatory', 'The <b>Hubble Space Telescope</b> has observed from orbit since 1990.', 'Satellites/HST.png', 'HST Hubble Space Telescope', 80, 30);
INSERT INTO Body VALUES (37820, 'Tiangong (Heavenly Palace)', 131072, 'Chinese space station', '<b>Tiangong</b> is a crewed Chinese space station.', '', 'Tiangong Heavenly Palace CSS', 250, 25);
INSERT INTO Body VALUES (25994, 'Terra (EOS AM-1)', 131072, 'Earth observing satellite', '<b>Terra</b> watches Earth''s land, oceans and atmosphere.', '', 'Terra EOS AM-1', 10, 20);

INSERT INTO Body_Data VALUES
 (250001, 1, 'Distance', '1 AU'), (250001, 2, 'Diameter', '1,392,700 km'), (250001, 3, 'Magnitude', '-26.7'),
 (250002, 1, 'Distance from Sun', '0.39 AU'), (250002, 2, 'Diameter', '4,879 km'), (250002, 3, 'Day', '176 days'),
 (250003, 1, 'Distance from Sun', '0.72 AU'), (250003, 2, 'Diameter', '12,104 km'), (250003, 3, 'Magnitude', '-4.6'),
 (250004, 1, 'Distance', '384,400 km'), (250004, 2, 'Diameter', '3,474 km'), (250004, 3, 'Orbit', '27.3 days'),
 (250005, 1, 'Distance from Sun', '1.52 AU'), (250005, 2, 'Diameter', '6,779 km'), (250005, 3, 'Moons', '2'),
 (250006, 1, 'Distance from Sun', '5.2 AU'), (250006, 2, 'Diameter', '139,820 km'), (250006, 3, 'Moons', '95'),
 (250007, 1, 'Distance from Sun', '9.5 AU'), (250007, 2, 'Diameter', '116,460 km'), (250007, 3, 'Moons', '146'),
 (250008, 1, 'Distance from Sun', '19.2 AU'), (250008, 2, 'Diameter', '50,724 km'),
 (250009, 1, 'Distance from Sun', '30.1 AU'), (250009, 2, 'Diameter', '49,244 km'),
 (250010, 1, 'Distance from Sun', '39.5 AU'), (250010, 2, 'Diameter', '2,377 km'),
 (100001, 1, 'Distance', '8.6 ly'), (100001, 2, 'Magnitude', '-1.46'), (100001, 3, 'Spectral type', 'A1V'),
 (100002, 1, 'Distance', '310 ly'), (100002, 2, 'Magnitude', '-0.74'),
 (100003, 1, 'Distance', '37 ly'), (100003, 2, 'Magnitude', '-0.05'),
 (100004, 1, 'Distance', '4.4 ly'), (100004, 2, 'Magnitude', '-0.27'),
 (100005, 1, 'Distance', '25 ly'), (100005, 2, 'Magnitude', '0.03'),
 (100006, 1, 'Distance', '43 ly'), (100006, 2, 'Magnitude', '0.08'),
 (100007, 1, 'Distance', '860 ly'), (100007, 2, 'Magnitude', '0.13'),
 (100010, 1, 'Distance', '550 ly'), (100010, 2, 'Magnitude', '0.50'),
 (100011, 1, 'Distance', '65 ly'), (100011, 2, 'Magnitude', '0.86'),
 (100017, 1, 'Distance', '550 ly'), (100017, 2, 'Magnitude', '1.09'),
 (100056, 1, 'Distance', '430 ly'), (100056, 2, 'Magnitude', '1.98'),
 (200045, 1, 'Distance', '444 ly'), (200045, 2, 'Magnitude', '1.6'),
 (200013, 1, 'Distance', '22,200 ly'), (200013, 2, 'Magnitude', '5.8'),
 (200101, 1, 'Distance', '17,090 ly'), (200101, 2, 'Magnitude', '3.9'),
 (200102, 1, 'Distance', '153 ly'), (200102, 2, 'Magnitude', '0.5'),
 (200042, 1, 'Distance', '1,344 ly'), (200042, 2, 'Magnitude', '4.0'),
 (200001, 1, 'Distance', '6,500 ly'), (200001, 2, 'Magnitude', '8.4'),
 (200057, 1, 'Distance', '2,570 ly'), (200057, 2, 'Magnitude', '8.8'),
 (200008, 1, 'Distance', '4,100 ly'), (200008, 2, 'Magnitude', '6.0'),
 (200103, 1, 'Distance', '650 ly'), (200103, 2, 'Magnitude', '7.6'),
 (200031, 1, 'Distance', '2.5 Mly'), (200031, 2, 'Magnitude', '3.4'),
 (200033, 1, 'Distance', '2.7 Mly'), (200033, 2, 'Magnitude', '5.7'),
 (200051, 1, 'Distance', '23 Mly'), (200051, 2, 'Magnitude', '8.4'),
 (200201, 1, 'Distance', '160,000 ly'), (200201, 2, 'Magnitude', '0.9'),
 (200301, 1, 'Distance', '54 Mly'), (200301, 2, 'Galaxies', '1,300+'),
 (200302, 1, 'Distance', '320 Mly'), (200302, 2, 'Galaxies', '1,000+'),
 (500001, 1, 'Area', '594 sq. deg.'), (500001, 2, 'Brightest star', 'Rigel'),
 (500002, 1, 'Area', '1,280 sq. deg.'), (500002, 2, 'Brightest star', 'Alioth'),
 (500003, 1, 'Area', '598 sq. deg.'), (500003, 2, 'Brightest star', 'Schedar'),
 (500004, 1, 'Area', '497 sq. deg.'), (500004, 2, 'Brightest star', 'Antares'),
 (500005, 1, 'Area', '804 sq. deg.'), (500005, 2, 'Brightest star', 'Deneb'),
 (500006, 1, 'Area', '68 sq. deg.'), (500006, 2, 'Brightest star', 'Acrux'),
 (25544, 1, 'Altitude', '420 km'), (25544, 2, 'Period', '92.7 min'), (25544, 3, 'Launched', '1998'),
 (20580, 1, 'Altitude', '530 km'), (20580, 2, 'Period', '95.4 min'), (20580, 3, 'Launched', '1990'),
 (37820, 1, 'Altitude', '390 km'), (37820, 2, 'Period', '92.2 min'),
 (25994, 1, 'Altitude', '705 km'), (25994, 2, 'Period', '98.9 min');

INSERT INTO Body_Tidbit VALUES
 (250001, 1, 'Light from the Sun takes about 8 minutes 20 seconds to reach Earth.'),
 (250001, 2, 'The Sun holds 99.86% of the mass of the Solar System.'),
 (250002, 1, 'A year on Mercury is shorter than one of its days.'),
 (250002, 2, 'Mercury has almost no atmosphere to hold heat.'),
 (250003, 1, 'Venus spins backwards compared with most planets.'),
 (250003, 2, 'The surface of Venus is hot enough to melt lead.'),
 (250004, 1, 'The Moon moves about 3.8 cm further from Earth every year.'),
 (250004, 2, 'Twelve people have walked on the Moon.'),
 (250004, 3, 'The same side of the Moon always faces Earth.'),
 (250005, 1, 'Olympus Mons on Mars is nearly three times as tall as Everest.'),
 (250005, 2, 'Mars has two small moons, Phobos and Deimos.'),
 (250006, 1, 'The Great Red Spot is a storm larger than Earth.'),
 (250006, 2, 'Binoculars show Jupiter''s four largest moons.'),
 (250007, 1, 'Saturn would float in a big enough bathtub.'),
 (250007, 2, 'Saturn''s rings are less than a kilometre thick.'),
 (250008, 1, 'Uranus was the first planet found with a telescope.'),
 (250008, 2, 'Uranus is tilted by 98 degrees.'),
 (250009, 1, 'Neptune has the fastest winds in the Solar System.'),
 (250009, 2, 'Neptune takes 165 years to orbit the Sun.'),
 (250010, 1, 'Pluto has a heart-shaped glacier of nitrogen ice.'),
 (250010, 2, 'Pluto''s moon Charon is half its size.'),
 (100001, 1, 'Sirius is twice as massive as the Sun.'),
 (100001, 2, 'Ancient Egyptians timed the Nile flood by Sirius.'),
 (100002, 1, 'Canopus is about 10,000 times as luminous as the Sun.'),
 (100002, 2, 'Canopus never rises for most of Europe.'),
 (100003, 1, 'Arcturus moves fast across the sky compared with its neighbours.'),
 (100003, 2, 'Follow the arc of the Big Dipper''s handle to find Arcturus.'),
 (100004, 1, 'Proxima Centauri, part of this system, is the nearest star to the Sun.'),
 (100004, 2, 'Alpha Centauri is invisible from most of the northern hemisphere.'),
 (100005, 1, 'Vega was the first star after the Sun to be photographed.'),
 (100005, 2, 'Vega spins so fast it bulges at its equator.'),
 (100006, 1, 'Capella is the sixth brightest star in the sky.'),
 (100006, 2, 'Capella''s name means little she-goat.'),
 (100007, 1, 'Rigel is about 120,000 times as luminous as the Sun.'),
 (100007, 2, 'Rigel is usually brighter than Betelgeuse.'),
 (100010, 1, 'Betelgeuse is wide enough to swallow the orbit of Mars.'),
 (100010, 2, 'Betelgeuse dimmed noticeably in 2019.'),
 (100011, 1, 'Pioneer 10 is heading in the direction of Aldebaran.'),
 (100011, 2, 'Aldebaran is 44 times the diameter of the Sun.'),
 (100017, 1, 'Antares is about 700 times the diameter of the Sun.'),
 (100017, 2, 'Antares has a blue companion star.'),
 (100056, 1, 'Polaris''s altitude equals your latitude.'),
 (100056, 2, 'Polaris is a Cepheid variable star.'),
 (200045, 1, 'Most people can see six stars of the Pleiades.'),
 (200045, 2, 'Subaru is the Japanese name for the Pleiades.'),
 (200013, 1, 'A radio message was sent towards M13 in 1974.'),
 (200013, 2, 'M13 is about 12 billion years old.'),
 (200101, 1, 'Omega Centauri holds about ten million stars.'),
 (200101, 2, 'Ptolemy listed Omega Centauri as a single star.'),
 (200102, 1, 'The Hyades are about 625 million years old.'),
 (200102, 2, 'The Hyades helped measure distances across the galaxy.'),
 (200042, 1, 'The Orion Nebula is visible to the naked eye below Orion''s belt.'),
 (200042, 2, 'The Trapezium stars light up the Orion Nebula.'),
 (200001, 1, 'A pulsar spinning 30 times a second powers the Crab Nebula.'),
 (200001, 2, 'The Crab Nebula is the first object in Messier''s list.'),
 (200057, 1, 'The Ring Nebula is a shell of gas, not a ring.'),
 (200057, 2, 'The Ring Nebula lies between Vega and Albireo.'),
 (200008, 1, 'The Lagoon Nebula is about 110 light years across.'),
 (200008, 2, 'The Lagoon Nebula holds young star clusters.'),
 (200103, 1, 'The Helix Nebula looks like a giant eye.'),
 (200103, 2, 'The Helix Nebula is about 10,600 years old.'),
 (200031, 1, 'Andromeda will merge with the Milky Way in about 4.5 billion years.'),
 (200031, 2, 'Andromeda is the farthest object visible to the naked eye.'),
 (200033, 1, 'The Triangulum Galaxy may orbit Andromeda.'),
 (200033, 2, 'Triangulum has about 40 billion stars.'),
 (200051, 1, 'The Whirlpool was the first galaxy seen to have spiral arms.'),
 (200051, 2, 'Its companion NGC 5195 is tugging on one arm.'),
 (200201, 1, 'Supernova 1987A exploded in the Large Magellanic Cloud.'),
 (200201, 2, 'Magellan''s crew described the cloud in 1519.'),
 (200301, 1, 'The Virgo Cluster pulls the Local Group towards it.'),
 (200301, 2, 'M87, with its photographed black hole, is in the Virgo Cluster.'),
 (200302, 1, 'Fritz Zwicky inferred dark matter from the Coma Cluster in 1933.'),
 (200302, 2, 'Most Coma Cluster galaxies are ellipticals.'),
 (500001, 1, 'Orion''s belt points down to Sirius.'),
 (500001, 2, 'Orion is on the celestial equator, seen from every inhabited place.'),
 (500002, 1, 'The two pointer stars of the Big Dipper lead to Polaris.'),
 (500002, 2, 'Ursa Major is the third largest constellation.'),
 (500003, 1, 'Cassiopeia is opposite the Big Dipper across Polaris.'),
 (500003, 2, 'Tycho''s supernova appeared in Cassiopeia in 1572.'),
 (500004, 1, 'Scorpius is one of the few constellations that look like their name.'),
 (500004, 2, 'The scorpion''s tail holds several bright clusters.'),
 (500005, 1, 'Cygnus X-1 was the first black hole candidate.'),
 (500005, 2, 'Deneb in Cygnus is one of the most luminous stars known.'),
 (500006, 1, 'Crux appears on the flags of Australia and New Zealand.'),
 (500006, 2, 'The long bar of Crux points towards the south pole.'),
 (25544, 1, 'The ISS travels at about 28,000 km/h.'),
 (25544, 2, 'The ISS has been crewed continuously since November 2000.'),
 (25544, 3, 'The ISS is about the size of a football field.'),
 (20580, 1, 'Hubble was serviced five times by Space Shuttle crews.'),
 (20580, 2, 'Hubble helped measure the age of the universe.'),
 (37820, 1, 'Tiangong means heavenly palace.'),
 (37820, 2, 'Tiangong''s core module launched in 2021.'),
 (25994, 1, 'Terra crosses the equator in the morning.'),
 (25994, 2, 'Terra carries five instruments.');

INSERT INTO Group_Solar_System VALUES (250001), (250002), (250003), (250004), (250005), (250006), (250007), (250008), (250009), (250010);
INSERT INTO Group_Stars VALUES (100001), (100002), (100003), (100004), (100005), (100006), (100007), (100010), (100011), (100017), (100056);
INSERT INTO Group_Star_Clusters_SV_Pro VALUES (200045), (200013), (200101), (200102);
INSERT INTO Group_Nebulae_SV_Pro VALUES (200042), (200001), (200057), (200008), (200103);
INSERT INTO Group_Galaxies_SV_Pro VALUES (200031), (200033), (200051), (200201);
INSERT INTO Group_Galactic_Clusters_SV_Pro VALUES (200301), (200302);
INSERT INTO Group_Constellation_Western_88 VALUES (500001), (500002), (500003), (500004), (500005), (500006);
INSERT INTO Group_Satellite_Earth_Brightest VALUES (25544), (20580), (37820), (25994);
INSERT INTO Group_Messier_SV_Pro VALUES (200001), (200008), (200013), (200031), (200033), (200042), (200045), (200051), (200057);

INSERT INTO Satellite_Pass VALUES
 (25544, 330, 360, 62, -3.4), (25544, 1150, 300, 45, -2.8), (25544, 1245, 240, 28, -1.5), (25544, 1775, 330, 71, -3.7),
 (20580, 1170, 180, 34, 1.8), (20580, 2610, 200, 40, 1.6),
 (37820, 300, 240, 38, -1.2), (37820, 1210, 270, 52, -2.0),
 (25994, 1260, 200, 22, 4.2), (25994, 2700, 220, 30, 3.8);

INSERT INTO Country VALUES ('AU', 'Australia'), ('DE', 'Germany'), ('GB', 'United Kingdom'), ('JP', 'Japan'), ('US', 'United States');
INSERT INTO City VALUES
 ('AU', 'Sydney', -33.8688, 151.2093), ('AU', 'Melbourne', -37.8136, 144.9631), ('AU', 'Perth', -31.9523, 115.8613),
 ('DE', 'Berlin', 52.52, 13.405), ('DE', 'Munich', 48.1351, 11.582), ('DE', 'Hamburg', 53.5511, 9.9937),
 ('GB', 'London', 51.5072, -0.1276), ('GB', 'Edinburgh', 55.9533, -3.1883), ('GB', 'Manchester', 53.4808, -2.2426),
 ('JP', 'Tokyo', 35.6762, 139.6503), ('JP', 'Osaka', 34.6937, 135.5023), ('JP', 'Sapporo', 43.0618, 141.3545),
 ('US', 'Albuquerque', 35.0844, -106.6504), ('US', 'New York', 40.7128, -74.006), ('US', 'Los Angeles', 34.0522, -118.2437), ('US', 'Chicago', 41.8781, -87.6298);

COMMIT;
