-- Tables of the stand-in user service (stubs/services/StandInServices.scala).
create table utilisateurs (
  login varchar(50) primary key,
  admin varchar(1),
  contributeur double precision
);
