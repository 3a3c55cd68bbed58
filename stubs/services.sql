-- Tables of the stand-in user service (stubs/services/StandInServices.scala).
create table utilisateurs (
  login varchar(50) primary key,
  admin varchar(1),
  contributeur double precision
);

-- Tables of the stand-in station service: the stations each user monitors, with the date of their event.
create table stations_surveillees (
  login varchar(50) not null,
  codesite integer not null,
  typesite integer not null,
  dateevenement timestamp not null
);
