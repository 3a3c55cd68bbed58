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
