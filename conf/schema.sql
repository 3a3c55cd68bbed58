-- Schema of the materiel service: every table and column its SQL names.
create table mat_types (
  type integer not null,
  champ varchar(50) not null,
  libelle varchar(255),
  datefin timestamp,
  primary key (champ, type)
);

create table mat_fournisseurs (
  codefournisseur integer primary key,
  nom varchar(255)
);

create table utilisateurs_stations (
  login varchar(50) not null,
  identifiant varchar(50) not null,
  typestation varchar(20) not null
);

create table mat_centrales (
  idcentrale integer primary key,
  code varchar(50),
  commentaire text,
  type integer,
  dateachat timestamp,
  dateexpirationgarantie timestamp,
  datefabrication timestamp,
  dateretrait timestamp,
  codefournisseur integer,
  noserie varchar(50),
  seuildepassement varchar(50),
  codefabricant integer,
  datemaj timestamp,
  dateremplacement timestamp,
  frequenceappel integer,
  heureappel integer,
  loginmaj varchar(50),
  loginreferent varchar(50),
  nbpiles integer,
  typealimentation integer,
  volumetransmission integer,
  codegestionnaire integer,
  dessicant varchar(50),
  codereseau integer
);

create table mat_centrales_types (
  typecentrale integer primary key,
  libelle varchar(255),
  codefournisseur integer,
  commentaire text,
  datemaj timestamp,
  loginmaj varchar(50),
  datedebut timestamp,
  datefin timestamp,
  typealimentation integer,
  nbpiles integer,
  codefabricant integer,
  frequenceappel integer,
  heureappel integer,
  volumetransmission integer,
  typetelecom integer,
  seuildepassement varchar(50),
  dessicant varchar(50)
);

create table mat_centrales_situations (
  idcentralesituation integer primary key,
  codesite integer,
  typesite integer,
  libellesite varchar(255),
  idcentrale integer not null,
  codeetat integer,
  commentaire text,
  datesituation timestamp,
  datefinsituation timestamp,
  codecampagne integer,
  codeevenement integer
);

create table mat_centrales_plages (
  idcentrale integer not null,
  idplage integer not null,
  valeurmin double precision,
  valeurmax double precision
);

create table mat_centrales_voies (
  idcentrale integer not null,
  idvoie integer not null,
  voie varchar(255),
  affectation integer,
  commentaire text,
  teletransmission boolean,
  periodicite integer,
  enregistrement boolean,
  typedonnee integer
);

create table mat_centrales_voies_types (
  typecentrale integer not null,
  idvoie integer not null,
  voie varchar(255),
  affectation integer,
  commentaire text,
  teletransmission boolean,
  periodicite integer,
  enregistrement boolean
);

create table mat_centrales_mesures (
  idcentrale integer not null
);

create table mat_centrales_photo (
  idcentrale integer not null
);

create table mat_centrales_documents (
  idcentrale integer not null
);

create table mat_equipements (
  idequipement integer primary key,
  typeequipement integer,
  idcentrale integer,
  centraleintegree boolean,
  idcapteur integer,
  capteurintegree boolean,
  idtelecom integer,
  telecomintegree boolean,
  idalimentation integer,
  alimentationintegree boolean,
  iddivers integer,
  diversintegree boolean,
  commentaire text,
  dateachat timestamp,
  dateexpirationgarantie timestamp,
  datefabrication timestamp,
  codefournisseur integer,
  noserie varchar(50),
  codegestionnaire integer,
  datemaj timestamp,
  loginmaj varchar(50),
  idsim integer,
  simintegree boolean,
  codereseau integer,
  code varchar(50),
  dureealimentation integer
);

create table mat_batteries (
  idbatterie integer primary key,
  code varchar(50),
  commentaire text,
  type integer,
  dateachat timestamp,
  dateexpirationgarantie timestamp,
  datefabrication timestamp,
  dateretrait timestamp,
  codefournisseur integer,
  duree double precision,
  voltage double precision,
  noserie varchar(50),
  datemaj timestamp,
  loginmaj varchar(50),
  loginreferent varchar(50),
  codefabricant integer,
  codegestionnaire integer,
  codereseau integer
);

create table mat_batteries_types (
  typebatterie integer primary key,
  libelle varchar(255),
  codefournisseur integer,
  commentaire text,
  datemaj timestamp,
  loginmaj varchar(50),
  datedebut timestamp,
  datefin timestamp,
  duree integer,
  voltage double precision
);

create table mat_batteries_situations (
  idbatteriesituation integer primary key,
  codesite integer,
  typesite integer,
  libellesite varchar(255),
  idbatterie integer not null,
  codeetat integer,
  commentaire text,
  datesituation timestamp,
  datefinsituation timestamp,
  daterenouvellementprevue timestamp,
  codecampagne integer,
  codeevenement integer
);

create table mat_batteries_photo (
  idbatterie integer not null
);

create table mat_batteries_documents (
  idbatterie integer not null
);

create table mat_capteurs (
  idcapteur integer primary key,
  gamme varchar(50),
  commentaire text,
  type integer,
  dateachat timestamp,
  dateexpirationgarantie timestamp,
  datefabrication timestamp,
  dateretrait timestamp,
  noserie varchar(50),
  longueurcable integer,
  nocellule varchar(50),
  codefournisseur integer,
  hauteur double precision,
  datemaj timestamp,
  loginmaj varchar(50),
  loginreferent varchar(50),
  codefabricant integer,
  codegestionnaire integer,
  code varchar(50),
  typealimentation integer,
  dessicant varchar(50),
  codereseau integer,
  dateremplacement timestamp,
  dureealimentation integer,
  nbpiles integer
);

create table mat_capteurs_types (
  typecapteur integer primary key,
  libelle varchar(255),
  codefournisseur integer,
  commentaire text,
  datemaj timestamp,
  loginmaj varchar(50),
  datedebut timestamp,
  datefin timestamp,
  gamme varchar(50),
  longueurcable integer,
  codefabricant integer,
  hauteur double precision,
  typealimentation integer,
  dessicant varchar(50),
  nbpiles integer
);

create table mat_capteurs_situations (
  idcapteursituation integer primary key,
  codesite integer,
  typesite integer,
  libellesite varchar(255),
  idcapteur integer not null,
  codeetat integer,
  commentaire text,
  datesituation timestamp,
  datefinsituation timestamp,
  codecampagne integer,
  codeevenement integer
);

create table mat_capteurs_photo (
  idcapteur integer not null
);

create table mat_capteurs_documents (
  idcapteur integer not null
);

create table mat_sim (
  idsim integer primary key,
  code varchar(50),
  commentaire text,
  typesim integer,
  dateactivation timestamp,
  datedesactivation timestamp,
  causedesactivation varchar(255),
  noligne varchar(50),
  codefournisseur integer,
  datemaj timestamp,
  loginmaj varchar(50),
  loginreferent varchar(50),
  codefabricant integer,
  codegestionnaire integer,
  dateachat timestamp,
  codereseau integer,
  codepuk varchar(50),
  noserie varchar(50)
);

create table mat_sim_types (
  typesim integer primary key,
  libelle varchar(255),
  codefournisseur integer,
  commentaire text,
  datemaj timestamp,
  loginmaj varchar(50),
  datedebut timestamp,
  datefin timestamp
);

create table mat_sim_situations (
  idsimsituation integer primary key,
  codesite integer,
  typesite integer,
  libellesite varchar(255),
  idsim integer not null,
  codeetat integer,
  commentaire text,
  datesituation timestamp,
  datefinsituation timestamp,
  codecampagne integer,
  codeevenement integer
);

create table mat_sim_photos (
  idsim integer not null
);

create table mat_sim_documents (
  idsim integer not null
);

create table mat_telecom (
  idtelecom integer primary key,
  code varchar(50),
  commentaire text,
  typetelecom integer,
  dateouverture timestamp,
  datecloture timestamp,
  causecloture varchar(255),
  noligne varchar(50),
  codefournisseur integer,
  datemaj timestamp,
  loginmaj varchar(50),
  loginreferent varchar(50),
  codefabricant integer,
  volumetransmission integer,
  codegestionnaire integer,
  dateachat timestamp,
  imeitelecom varchar(50),
  codereseau integer,
  noserie varchar(50),
  modetelecom integer,
  dateexpirationgarantie timestamp,
  datefabrication timestamp,
  dateretrait timestamp,
  dateremplacement timestamp,
  typealimentation integer,
  nbpiles integer,
  dureealimentation integer,
  lignenumerique boolean
);

create table mat_telecom_types (
  typetelecom integer primary key,
  libelle varchar(255),
  codefournisseur integer,
  commentaire text,
  datemaj timestamp,
  loginmaj varchar(50),
  datedebut timestamp,
  datefin timestamp,
  volumetransmission integer
);

create table mat_telecom_situations (
  idtelecomsituation integer primary key,
  codesite integer,
  typesite integer,
  libellesite varchar(255),
  idtelecom integer not null,
  codeetat integer,
  commentaire text,
  datesituation timestamp,
  datefinsituation timestamp,
  codecampagne integer,
  codeevenement integer
);

create table mat_telecom_photos (
  idtelecom integer not null
);

create table mat_telecom_documents (
  idtelecom integer not null
);

create table mat_divers (
  id integer primary key,
  code varchar(50),
  commentaire text,
  type integer,
  dateachat timestamp,
  dateexpirationgarantie timestamp,
  datefabrication timestamp,
  dateretrait timestamp,
  codefournisseur integer,
  noserie varchar(50),
  datemaj timestamp,
  loginmaj varchar(50),
  loginreferent varchar(50),
  codefabricant integer,
  codegestionnaire integer,
  codereseau integer,
  dateremplacement timestamp,
  dureealimentation integer
);

create table mat_divers_types (
  typedivers integer primary key,
  libelle varchar(255),
  codefournisseur integer,
  commentaire text,
  datemaj timestamp,
  loginmaj varchar(50),
  datedebut timestamp,
  datefin timestamp
);

create table mat_divers_situations (
  idsituation integer primary key,
  codesite integer,
  typesite integer,
  libellesite varchar(255),
  id integer not null,
  codeetat integer,
  commentaire text,
  datesituation timestamp,
  datefinsituation timestamp,
  codecampagne integer,
  codeevenement integer
);

create table mat_divers_photo (
  id integer not null
);

create table mat_divers_documents (
  id integer not null
);

create table mat_equipements_types (
  typeequipement integer primary key,
  libelle varchar(255),
  codefournisseur integer,
  commentaire text,
  datemaj timestamp,
  loginmaj varchar(50),
  datedebut timestamp,
  datefin timestamp,
  typecentrale integer,
  centraleintegree boolean,
  typecapteur integer,
  capteurintegree boolean,
  typetelecom integer,
  telecomintegree boolean,
  typealimentation integer,
  alimentationintegree boolean,
  typedivers integer,
  diversintegree boolean
);

create table mat_equipements_situations (
  idequipementsituation integer primary key,
  codesite integer,
  typesite integer,
  libellesite varchar(255),
  idequipement integer not null,
  codeetat integer,
  commentaire text,
  datesituation timestamp,
  datefinsituation timestamp,
  codecampagne integer,
  codeevenement integer
);

create table mat_equipements_photos (
  idequipement integer not null
);

create table mat_equipements_documents (
  idequipement integer not null
);

create table campagnes_sites (
  codecampagne integer not null,
  codesite integer not null
);
