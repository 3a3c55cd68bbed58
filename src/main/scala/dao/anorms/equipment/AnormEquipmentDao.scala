/*
 * Reads and writes equipment rows in mat_equipements, together with the six component rows an
 * equipment can point to: central, sensor, SIM, telecom, power supply and miscellaneous materiel.
 * The component tables are written through the injected component DAOs, while reads query every
 * table directly. Writes run inside one database transaction, and the implicit connection is
 * passed to each component DAO's WithConnection method, so component rows and the equipment row
 * are committed or rolled back together. The update method depends on the update*Associated
 * helpers, which choose to create, update or delete each component by comparing the stored and
 * requested integrated flags.
 */
package dao.anorms.equipment

import java.sql.Connection
import javax.inject.Inject

import anorm.SqlParser._
import anorm._
import dao.itf.central.MaterielCentralDao
import dao.itf.equipment.MaterielEquipmentDao
import dao.itf.powerSupply.MaterielPowerSupplyDao
import dao.itf.sensor.MaterielSensorDao
import dao.itf.sim.MaterielSimDao
import dao.itf.telecom.TelecomDao
import dao.itf.variousMateriel.MaterielVariousMaterielDao
import domain.model.central.Central
import domain.model.powerSupply.PowerSupply
import domain.model.sensor.Sensor
import domain.model.sim.Sim
import domain.model.telecom.Telecom
import domain.model.variousMateriel.VariousMateriel
import domain.output.EquipmentWithMaterielsOutput
import domain.Input.EquipmentWithMaterielsInput
import domain.model.equipment.Equipment
import fr.aquasys.rabbitmq.util.LogUtil
import org.joda.time.DateTime
import play.api.db.Database

/**
 * Every dependency is an implicit constructor parameter after an empty explicit list, so the
 * injector supplies them all and they stay in implicit scope for the class body.
 */
class AnormEquipmentDao @Inject()()(
  implicit logUtil: LogUtil, database: Database, materielCentralDao: MaterielCentralDao,
  materielPowerSupplyDao: MaterielPowerSupplyDao, materielSensorDao: MaterielSensorDao,
  materielSimDao: MaterielSimDao, materielTelecomDao: TelecomDao,
  materielVariousMaterielDao: MaterielVariousMaterielDao)
  extends MaterielEquipmentDao {

  /**
   * get all Equipment
   *
   * @return list of equipment
   */
  override def getAll(): Seq[Equipment] = {
    database.withConnection { implicit c =>
      SQL"""select * from mat_equipements""".as(Equipment.parser.*)
    }
  }

  /**
   * get all Equipment with authorization for the specified user
   *
   * @param contributorCode code of the contributor
   * @param login           login of the user
   * @return list of equipment
   */
  override def getAllAuthorize(contributorCode : Double, login: String): Seq[Equipment] = {
    // Runs on a plain connection with no transaction, because it only reads.
    database.withConnection { implicit c =>
      // The left joins can repeat one equipment for each situation and user-station row, and
      // distinct collapses those repeats. A row matches when its manager code equals
      // contributorCode, or when it has an open situation (codeetat 1, no end date) on a site the
      // login is linked to. The site must also have a typesite that matches the user's station
      // type through the case table; for example, a 'HYDRO' station maps to typesite 4. Any
      // station type not in the table maps to 0. The user's station identifier is text, so
      // to_number converts it before it is compared with codesite.
      SQL"""select distinct me.idequipement, typeequipement, idcentrale, centraleintegree, idcapteur, capteurintegree, idtelecom, telecomintegree, idalimentation, alimentationintegree, iddivers, diversintegree, me.commentaire, dateachat, dateexpirationgarantie, datefabrication, codefournisseur, noserie, codegestionnaire, datemaj, loginmaj, idsim, simintegree, codereseau, code, dureealimentation from
    mat_equipements as me left join mat_equipements_situations mes on me.idequipement = mes.idequipement left join utilisateurs_stations us on mes.codesite = to_number(us.identifiant, '9999999999999')
    where (me.codegestionnaire=$contributorCode and me.codegestionnaire notnull) or (
    mes.typesite=case when us.typestation='PIEZO' then 1
                      when us.typestation='PLUVIO' then 2
                      when us.typestation='QUALITO' then 3
                      when us.typestation='HYDRO' then 4
                      when us.typestation='PRODUCTION' then 5
                      when us.typestation='DISTRIBUTION' then 6
                      when us.typestation='INSTALLATION' then 7
        else 0 end and mes.codeetat=1 and datefinsituation isnull and us.login=$login)""".as(Equipment.parser.*)
    }
  }

  /**
   * Get the Equipment #id
   *
   * @param id identifier of the Equipment
   * @return Equipment searched
   */
  override def get(id: Int): Option[Equipment] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when the id does not exist, and it expects at most one row for an id.
      SQL"""select * from mat_equipements where idequipement=$id""".as(Equipment.parser.singleOpt)
    }
  }

  /**
   * get all equipment with specified site and datetime
   * @param id identifier of the site
   * @param date date of the event
   * @return list of equipment with the specified site and datetime
   */
  override def getAllByEvent(id: Int, date: DateTime): Seq[EquipmentWithMaterielsOutput] = {
    // The query and every per-component lookup below share this one connection.
    database.withConnection { implicit c =>
      // Keeps open situations of state 1 and site type 1 on site id that cover the date. The start
      // is inclusive and the end is exclusive: with a situation running from day 1 to day 5, a
      // date on day 5 matches only when datefinsituation is null. The same bound value is used in
      // both comparisons.
      val equipments: Seq[Equipment] = SQL"""
        select mat.* from mat_equipements as mat right join mat_equipements_situations as sit on mat.idequipement = sit.idequipement where codeetat=1 and typesite=1 and codesite=$id and ${date.toDate}>=datesituation and (datefinsituation isnull or ${date.toDate}<datefinsituation)
      """.as(Equipment.parser.*)

      // Each equipment then triggers up to six more single-row queries, one for each component id
      // it holds, so the query count grows with the result size.
      equipments.map(equip => {
        // Unlike the other lookups, this one lists its columns, so Central.parser can read only
        // the columns named here. When the equipment has no central id, no query runs and the
        // result is None.
        val central = equip.centralId.flatMap(centralId =>
          SQL"""SELECT idcentrale, code, commentaire, type, dateachat, dateexpirationgarantie, datefabrication, dateretrait, codefournisseur, noserie, seuildepassement, codefabricant, datemaj, dateremplacement, frequenceappel, heureappel, loginmaj, loginreferent, nbpiles, typealimentation, volumetransmission, codegestionnaire, dessicant, codereseau FROM mat_centrales WHERE idcentrale = $centralId""".as(Central.parser.singleOpt))

        val sensor = equip.sensorId.flatMap(sensorId =>
          SQL"""select * from mat_capteurs where idcapteur = $sensorId""".as(Sensor.parser.singleOpt))

        val sim = equip.simId.flatMap(simId =>
          SQL"""select * from mat_sim where idsim = $simId""".as(Sim.parser.singleOpt))

        val telecom = equip.telecomId.flatMap(telecomId =>
          SQL"""select * from mat_telecom where idtelecom = $telecomId""".as(Telecom.parser.singleOpt))

        val variousMateriel = equip.variousMaterielId.flatMap(variousMaterielId =>
          SQL"""select * from mat_divers where id = $variousMaterielId""".as(VariousMateriel.parser.singleOpt))

        val powerSupply = equip.powerSupplyId.flatMap(powerSupplyId =>
          SQL"""select * from mat_batteries where idbatterie = $powerSupplyId""".as(PowerSupply.parser.singleOpt))

        // The fields are positional, and power supply comes before sim and telecom, unlike the
        // order of the lookups above. Keep this argument order in step with the case class.
        EquipmentWithMaterielsOutput(
          equip,
          central,
          sensor,
          powerSupply,
          sim,
          telecom,
          variousMateriel
        )
      })
    }
  }

  /**
   * Get the Equipment and all its components
   *
   * @param id identifier of the Equipment
   * @return Equipment searched
   */
  override def getWithMateriels(id: Int): Option[EquipmentWithMaterielsOutput] = {
    database.withConnection { implicit c =>
      // Same lookup as get; when it finds nothing, the map below is skipped and None is returned.
      val equipment = SQL"""select * from mat_equipements where idequipement=$id"""
        .as(Equipment.parser.singleOpt)

      // Builds the components the same way as getAllByEvent, so a change to a lookup there should
      // be made here too.
      equipment.map (equip => {
        val central = equip.centralId.flatMap(centralId =>
          SQL"""SELECT idcentrale, code, commentaire, type, dateachat, dateexpirationgarantie, datefabrication, dateretrait, codefournisseur, noserie, seuildepassement, codefabricant, datemaj, dateremplacement, frequenceappel, heureappel, loginmaj, loginreferent, nbpiles, typealimentation, volumetransmission, codegestionnaire, dessicant, codereseau FROM mat_centrales WHERE idcentrale = $centralId""".as(Central.parser.singleOpt))

        val sensor = equip.sensorId.flatMap(sensorId =>
          SQL"""select * from mat_capteurs where idcapteur = $sensorId""".as(Sensor.parser.singleOpt))

        val sim = equip.simId.flatMap(simId =>
          SQL"""select * from mat_sim where idsim = $simId""".as(Sim.parser.singleOpt))

        val telecom = equip.telecomId.flatMap(telecomId =>
          SQL"""select * from mat_telecom where idtelecom = $telecomId""".as(Telecom.parser.singleOpt))

        val variousMateriel = equip.variousMaterielId.flatMap(variousMaterielId =>
          SQL"""select * from mat_divers where id = $variousMaterielId""".as(VariousMateriel.parser.singleOpt))

        val powerSupply = equip.powerSupplyId.flatMap(powerSupplyId =>
          SQL"""select * from mat_batteries where idbatterie = $powerSupplyId""".as(PowerSupply.parser.singleOpt))

        EquipmentWithMaterielsOutput(
          equip,
          central,
          sensor,
          powerSupply,
          sim,
          telecom,
          variousMateriel
        )
      })
    }
  }

  /**
   * Get all equipment for a specified equipment type
   * @param typeCode type of the equipment
   * @return list of equipment founds
   */
  override def getEquipmentsWithType(typeCode: Int): Seq[Equipment] = {
    database.withConnection { implicit c =>
      // Exact match on the type code, with no authorization filter.
      SQL"""select * from mat_equipements where typeequipement=$typeCode"""
        .as(Equipment.parser.*)
    }
  }

  /**
   * Create an equipment and all its components
   *
   * @param equipmentWithMateriels equipment and all its components to create
   * @param login login of the user who create the equipment
   * @param date date of the creation
   * @return the identifier of the equipment created and the number of lines inserted
   */
  override def create(equipmentWithMateriels: EquipmentWithMaterielsInput, login : Option[String],
             date : Option[DateTime]): (Int, Int) = {
    // The transaction covers every component insert, the lock and the equipment insert, so a
    // failure at any step leaves none of the new rows.
    database.withTransaction { implicit c =>
      // Components are created first, because the equipment row stores their generated ids. The
      // first element of the tuple each create returns is taken as that id. Each input is stamped
      // with the caller's date and login before it is written.
      val central = equipmentWithMateriels.central
        .map(input => materielCentralDao.createCentralWithConnection(input.copy(updateDate = date, updateLogin = login))._1)

      val sensor = equipmentWithMateriels.sensor
        .map(input => materielSensorDao.createSensorWithConnection(input.copy(updateDate = date, updateLogin = login))._1)

      val sim = equipmentWithMateriels.sim
        .map(input => materielSimDao.createSimWithConnection(input.copy(updateDate = date, updateLogin = login))._1)

      val powerSupply = equipmentWithMateriels.powerSupply.map(input =>
        materielPowerSupplyDao.createPowerSupplyWithConnection(input.copy(updateDate = date, updateLogin = login))._1)

      val telecom = equipmentWithMateriels.telecom
        .map(input => materielTelecomDao.createTelecomWithConnection(input.copy(updateDate = date, updateLogin = login))._1)

      val variousMateriel = equipmentWithMateriels.variousMateriel.map(input =>
        materielVariousMaterielDao.createVariousMaterielWithConnection(input.copy(updateDate = date, updateLogin = login))._1)

      // Held until commit, so concurrent creates read the maximum and insert one after the other.
      SQL"LOCK TABLE mat_equipements IN EXCLUSIVE MODE".execute()
      // coalesce makes the first id 1 when the table is empty, because max returns null there. For
      // example, when the largest existing id is 41, the new id is 42.
      val id = SQL("select coalesce(max(idequipement)+1, 1) from mat_equipements")
        .as(scalar[Int].singleOpt).getOrElse(1)

      // Each component column gets the id created above, or null when the input had no such
      // component. The integrated flags are copied from the input as given.
      val result = SQL"""INSERT INTO mat_equipements(
        idequipement,
        typeequipement,
        idcentrale,
        centraleintegree,
        idcapteur,
        capteurintegree,
        idtelecom,
        telecomintegree,
        idalimentation,
        alimentationintegree,
        iddivers,
        diversintegree,
        commentaire,
        dateachat,
        dateexpirationgarantie,
        datefabrication,
        codefournisseur,
        noserie,
        codegestionnaire,
        datemaj,
        loginmaj,
        idsim,
        simintegree,
        codereseau,
        code
        ) VALUES (
        $id,
        ${equipmentWithMateriels.equipment.equipmentType},
        $central,
        ${equipmentWithMateriels.equipment.centralIntegrated},
        $sensor,
        ${equipmentWithMateriels.equipment.sensorIntegrated},
        $telecom,
        ${equipmentWithMateriels.equipment.telecomIntegrated},
        $powerSupply,
        ${equipmentWithMateriels.equipment.powerSupplyIntegrated},
        $variousMateriel,
        ${equipmentWithMateriels.equipment.variousMaterielIntegrated},
        ${equipmentWithMateriels.equipment.comment},
        ${equipmentWithMateriels.equipment.purchaseDate.map(date => date.toDate)},
        ${equipmentWithMateriels.equipment.warrentyExpirationDate.map(date => date.toDate)},
        ${equipmentWithMateriels.equipment.manufactureDate.map(date => date.toDate)},
        ${equipmentWithMateriels.equipment.providerId},
        ${equipmentWithMateriels.equipment.serialNumber},
        ${equipmentWithMateriels.equipment.administrator},
        ${date.map(_.toDate)},
        $login,
        $sim,
        ${equipmentWithMateriels.equipment.simIntegrated},
        ${equipmentWithMateriels.equipment.networkCode},
        ${equipmentWithMateriels.equipment.reference}
        )""".executeUpdate()

      (id, result)
    }
  }

  /**
   * Update an equipment and all its components
   *
   * @param equipment current state of the equipment to update
   * @param materiels equipment and all its components to update
   * @param id identifier of the equipment to update
   * @param login login of the user who update the equipment
   * @param date date of the update
   * @return the number of lines updated
   */
  override def update(equipment : Equipment, materiels : EquipmentWithMaterielsInput, id: Int, login : Option[String],
             date : Option[DateTime]) : Int = {
    // The helpers run on the same transactional connection, so components deleted or created by
    // them are rolled back if the equipment UPDATE fails.
    database.withTransaction { implicit c =>
      // Each helper returns the component id the row should keep, and None writes null to that
      // column.
      val central = updateCentralAssociated(equipment, materiels, date, login)
      val sensor = updateSensorAssociated(equipment, materiels, date, login)
      val telecom = updateTelecomAssociated(equipment, materiels, date, login)
      val powerSupply = updatePowerSupplyAssociated(equipment, materiels, date, login)
      val sim = updateSimAssociated(equipment, materiels, date, login)
      val variousMateriel = updateVariousMaterielAssociated(equipment, materiels, date, login)

      // Returns the UPDATE's row count, which is 0 when no row has this id. Components the helpers
      // changed stay changed unless the transaction fails.
      SQL"""UPDATE mat_equipements SET
           typeequipement = ${materiels.equipment.equipmentType},
           idcentrale = $central,
           centraleintegree = ${materiels.equipment.centralIntegrated},
           idcapteur = $sensor,
           capteurintegree = ${materiels.equipment.sensorIntegrated},
           idtelecom = $telecom,
           telecomintegree = ${materiels.equipment.telecomIntegrated},
           idalimentation = $powerSupply,
           alimentationintegree = ${materiels.equipment.powerSupplyIntegrated},
           iddivers = $variousMateriel,
           diversintegree = ${materiels.equipment.variousMaterielIntegrated},
           commentaire = ${materiels.equipment.comment},
           dateachat = ${materiels.equipment.purchaseDate.map(date => date.toDate)},
           dateexpirationgarantie = ${materiels.equipment.warrentyExpirationDate.map(date => date.toDate)},
           datefabrication = ${materiels.equipment.manufactureDate.map(date => date.toDate)},
           codefournisseur = ${materiels.equipment.providerId},
           noserie = ${materiels.equipment.serialNumber},
           codegestionnaire = ${materiels.equipment.administrator},
           datemaj = ${date.map(_.toDate)},
           loginmaj = $login,
           idsim = $sim,
           simintegree = ${materiels.equipment.simIntegrated},
           codereseau = ${materiels.equipment.networkCode},
           code = ${materiels.equipment.reference}
        WHERE idequipement=$id""".executeUpdate()
    }
  }

  /**
   * Decides what happens to the central from two flags: whether the stored equipment has it
   * integrated, and whether the new input does. A missing flag counts as false.
   */
  def updateCentralAssociated(equipment : Equipment, materiels : EquipmentWithMaterielsInput, date : Option[DateTime],
                              login : Option[String])(implicit c : Connection) : Option[Int] = {
    // Taken from the stored row, which the caller passes as the current state.
    val centralIntegrated = equipment.centralIntegrated.getOrElse(false)
    val materielCentralIntegrated = materiels.equipment.centralIntegrated.getOrElse(false)

    (centralIntegrated, materielCentralIntegrated) match {
      // Both integrated: the stored row is overwritten under its existing id, and that id is
      // returned. If the input has no central, no update runs but the old id is still kept. If the
      // stored central id is empty while the input has a central, get throws and the whole
      // transaction rolls back.
      case (true, true) => materiels.central
        .map(input => materielCentralDao.updateCentralWithConnection(
          Central.toCentral(equipment.centralId.get, input.copy(updateDate = date, updateLogin = login))))
        equipment.centralId
      // No longer integrated: the stored central row is deleted, and None clears the link on the
      // equipment.
      case (true, false) => equipment.centralId.map(id =>
        materielCentralDao.deleteCentralWithConnection(id))
        None
      // Newly integrated: a central is created and its new id is returned, or None if the input
      // carried no central.
      case (false, true) => materiels.central
        .map(input => materielCentralDao.createCentralWithConnection(
          input.copy(updateDate = date, updateLogin = login))._1)
      // A non-integrated central yields None, so the UPDATE writes null to idcentrale even if an
      // id was sent.
      case (false, false) => None
    }
  }

  /**
   * Same four-way decision as the central helper, applied to the sensor, its flags and
   * mat_capteurs through the sensor DAO.
   */
  def updateSensorAssociated(equipment : Equipment, materiels : EquipmentWithMaterielsInput, date : Option[DateTime],
                             login : Option[String])(implicit c : Connection) : Option[Int] = {
    val sensorIntegrated = equipment.sensorIntegrated.getOrElse(false)
    val materielSensorIntegrated = materiels.equipment.sensorIntegrated.getOrElse(false)

    (sensorIntegrated, materielSensorIntegrated) match {
      // Keeps the stored sensor id. get throws if the stored id is empty while a sensor is given.
      case (true, true) => materiels.sensor
        .map(input => materielSensorDao.updateSensorWithConnection(
          Sensor.toSensor(equipment.sensorId.get, input.copy(updateDate = date, updateLogin = login))))
        equipment.sensorId
      // Deletes the stored sensor and returns None, which clears idcapteur.
      case (true, false) => equipment.sensorId
        .map(id => materielSensorDao.deleteSensorWithConnection(id))
        None
      // Creates the sensor and returns the first tuple element as its new id.
      case (false, true) => materiels.sensor
        .map(input => materielSensorDao.createSensorWithConnection(
          input.copy(updateDate = date, updateLogin = login))._1)
      case (false, false) => None
    }
  }

  /**
   * Same decision table as the central helper, applied to the SIM. The SIM's result is written to
   * idsim.
   */
  def updateSimAssociated(equipment : Equipment, materiels : EquipmentWithMaterielsInput, date : Option[DateTime],
                          login: Option[String])(implicit c : Connection) : Option[Int] = {
    val simIntegrated = equipment.simIntegrated.getOrElse(false)
    val materielSimIntegrated = materiels.equipment.simIntegrated.getOrElse(false)

    (simIntegrated, materielSimIntegrated) match {
      // Updates in place and keeps the stored SIM id. get throws if that id is empty while a SIM
      // is given.
      case (true, true) => materiels.sim
        .map(input => materielSimDao.updateSimWithConnection(
          Sim.toSim(equipment.simId.get, input.copy(updateDate = date, updateLogin = login))))
        equipment.simId
      // The SIM row is removed, and the link is cleared.
      case (true, false) => equipment.simId
        .map(id => materielSimDao.deleteSimWithConnection(id))
        None
      case (false, true) => materiels.sim
        .map(input => materielSimDao.createSimWithConnection(input.copy(updateDate = date, updateLogin = login))._1)
      case (false, false) => None
    }
  }

  /**
   * Same decision table, applied to the power supply, whose result becomes idalimentation.
   */
  def updatePowerSupplyAssociated(equipment : Equipment, materiels : EquipmentWithMaterielsInput,
                                  date : Option[DateTime], login : Option[String])(implicit c : Connection)
  : Option[Int] = {
    val powerSupplyIntegrated = equipment.powerSupplyIntegrated.getOrElse(false)
    val materielPowerSupplyIntegrated = materiels.equipment.powerSupplyIntegrated.getOrElse(false)

    (powerSupplyIntegrated, materielPowerSupplyIntegrated) match {
      // Keeps the stored power supply id. get throws if it is empty while a power supply is given.
      case (true, true) => materiels.powerSupply
        .map(input => materielPowerSupplyDao.updatePowerSupplyWithConnection(
          PowerSupply.toPowerSupply(equipment.powerSupplyId.get, input.copy(updateDate = date, updateLogin = login))))
        equipment.powerSupplyId
      // The power supply row is removed, and the link is cleared.
      case (true, false) => equipment.powerSupplyId
        .map(id => materielPowerSupplyDao.deletePowerSupplyWithConnection(id))
        None
      case (false, true) => materiels.powerSupply
        .map(input => materielPowerSupplyDao.createPowerSupplyWithConnection(
          input.copy(updateDate = date, updateLogin = login))._1)
      case (false, false) => None
    }
  }

  /**
   * Same decision table, applied to the telecom component, whose result becomes idtelecom.
   */
  def updateTelecomAssociated(equipment : Equipment, materiels : EquipmentWithMaterielsInput, date : Option[DateTime],
                               login : Option[String])(implicit c : Connection) : Option[Int] = {
    val telecomIntegrated = equipment.telecomIntegrated.getOrElse(false)
    val materielTelecomIntegrated = materiels.equipment.telecomIntegrated.getOrElse(false)

    (telecomIntegrated, materielTelecomIntegrated) match {
      // Keeps the stored telecom id. get throws if it is empty while a telecom is given.
      case (true, true) => materiels.telecom
        .map(input => materielTelecomDao.updateTelecomWithConnection(
          Telecom.toTelecom(equipment.telecomId.get, input.copy(updateDate = date, updateLogin = login))))
        equipment.telecomId
      // The telecom row is removed, and the link is cleared.
      case (true, false) => equipment.telecomId
        .map(id => materielTelecomDao.deleteTelecomWithConnection(id))
        None
      case (false, true) => materiels.telecom
        .map(input => materielTelecomDao.createTelecomWithConnection(
          input.copy(updateDate = date, updateLogin = login))._1)
      case (false, false) => None
    }
  }

  /**
   * Same decision table, applied to the miscellaneous materiel, whose result becomes iddivers.
   */
  def updateVariousMaterielAssociated(equipment : Equipment, materiels : EquipmentWithMaterielsInput,
                                      date : Option[DateTime], login : Option[String])(implicit c : Connection)
  : Option[Int] = {
    val variousMaterielIntegrated = equipment.variousMaterielIntegrated.getOrElse(false)
    val materielVariousMaterielIntegrated = materiels.equipment.variousMaterielIntegrated.getOrElse(false)

    (variousMaterielIntegrated, materielVariousMaterielIntegrated) match {
      // Keeps the stored id. get throws if it is empty while an item is given.
      case (true, true) => materiels.variousMateriel
        .map(input => materielVariousMaterielDao.updateVariousMaterielWithConnection(
          VariousMateriel.toVariousMateriel(equipment.variousMaterielId.get,
            input.copy(updateDate = date, updateLogin = login))))
        equipment.variousMaterielId
      // The item is removed, and the link is cleared.
      case (true, false) => equipment.variousMaterielId
        .map(id => materielVariousMaterielDao.deleteVariousMaterielWithConnection(id))
        None
      case (false, true) => materiels.variousMateriel
        .map(input => materielVariousMaterielDao.createVariousMaterielWithConnection(
          input.copy(updateDate = date, updateLogin = login))._1)
      case (false, false) => None
    }
  }

  /**
    * Delete an equipment and all its components
    *
    * @param equipment equipment to delete
    * @return the number of lines removed
    */
  override def delete(equipment: Equipment): Int = {
    // The component deletes and the four table deletes share one transaction, so they succeed or
    // fail together.
    database.withTransaction { implicit c =>
      // A component is deleted only when its flag is Some(true) and an id is stored. A missing or
      // false flag leaves the component row in place, and only the link disappears with the
      // equipment row.
      equipment.centralIntegrated.map(integrated => if (integrated) {
        equipment.centralId.map(id => materielCentralDao.deleteCentralWithConnection(id))
      })
      equipment.sensorIntegrated.map(integrated => if (integrated) {
        equipment.sensorId.map(id => materielSensorDao.deleteSensorWithConnection(id))
      })
      equipment.simIntegrated.map(integrated => if (integrated) {
        equipment.simId.map(id => materielSimDao.deleteSimWithConnection(id))
      })
      equipment.powerSupplyIntegrated.map(integrated => if (integrated) {
        equipment.powerSupplyId.map(id => materielPowerSupplyDao.deletePowerSupplyWithConnection(id))
      })
      equipment.telecomIntegrated.map(integrated => if (integrated) {
        equipment.telecomId.map(id => materielTelecomDao.deleteTelecomWithConnection(id))
      })
      equipment.variousMaterielIntegrated.map(integrated => if (integrated) {
        equipment.variousMaterielId.map(id => materielVariousMaterielDao.deleteVariousMaterielWithConnection(id))
      })

      // Documents, photos and situations are deleted before the equipment row they refer to. The
      // id is bound as a Double for these two tables.
      val deletedDocuments = SQL"""delete from mat_equipements_documents where idequipement=${equipment.equipmentId.toDouble}"""
        .executeUpdate()
      // The returned total counts only these four tables, not the component rows. For example, 2
      // documents, 1 photo, 3 situations and the equipment row give 7.
      val deletedPhotos = deletedDocuments + SQL"""delete from mat_equipements_photos where idequipement=${equipment.equipmentId.toDouble}"""
        .executeUpdate()
      val deletedSituations = deletedPhotos + SQL"""delete from mat_equipements_situations where idequipement=${equipment.equipmentId}"""
        .executeUpdate()
      deletedSituations + SQL"""delete from mat_equipements where idequipement=${equipment.equipmentId}"""
          .executeUpdate()
    }
  }

  /**
   * Check if the serial number of any material of the equipment exist.
   *
   * @param equipmentWithMateriels equipment and its materials to check
   * @param equipmentId identifier of the equipment to exclude from the check
   * @return 0 if no one exist, else > 0
   */
  override def isSerialNumberExist(equipmentWithMateriels: EquipmentWithMaterielsInput,
                                   equipmentId: Option[Int] = None): Int = {
    // Each component present in the input adds the count of rows in its own table that share its
    // serial number. The sum is 0 only when no serial number is repeated.
    database.withConnection { implicit c =>
      // The id to exclude comes from the equipment input's centralId, not from the central input
      // itself. When that id is empty the count covers every row, so a central being re-saved
      // counts itself. A central without a serial number adds 0.
      val nbCentral = equipmentWithMateriels.central.map(input => (input.serialNumber, equipmentWithMateriels.equipment.centralId) match {
        case (Some(number), Some(id)) => SQL"""select count(noserie) from mat_centrales where noserie=$number and idcentrale!=$id"""
          .as(scalar[Int].single)
        case (Some(number), None) => SQL"""select count(noserie) from mat_centrales where noserie=$number"""
          .as(scalar[Int].single)
        case _ => 0
      }).getOrElse(0)
      // Same rule for sensors: it excludes the equipment input's sensorId and counts against
      // mat_capteurs.
      val nbSensor = equipmentWithMateriels.sensor.map(input => (input.serialNumber, equipmentWithMateriels.equipment.sensorId) match {
        case (Some(number), Some(id)) => SQL"""select count(noserie) from mat_capteurs where noserie=$number and idcapteur!=$id"""
          .as(scalar[Int].single)
        case (Some(number), None) => SQL"""select count(noserie) from mat_capteurs where noserie=$number"""
          .as(scalar[Int].single)
        case _ => 0
      }).getOrElse(0)
      // Same rule for power supplies in mat_batteries, excluding the equipment input's
      // powerSupplyId.
      val nbPowerSupply = equipmentWithMateriels.powerSupply.map(input => (input.serialNumber, equipmentWithMateriels.equipment.powerSupplyId) match {
        case (Some(number), Some(id)) => SQL"""select count(noserie) from mat_batteries where noserie=$number and idbatterie!=$id"""
          .as(scalar[Int].single)
        case (Some(number), None) => SQL"""select count(noserie) from mat_batteries where noserie=$number"""
          .as(scalar[Int].single)
        case _ => 0
      }).getOrElse(0)
      // Same rule for SIMs, excluding the equipment input's simId.
      val nbSim = equipmentWithMateriels.sim.map(input => (input.serialNumber, equipmentWithMateriels.equipment.simId) match {
        case (Some(number), Some(id)) => SQL"""select count(noserie) from mat_sim where noserie=$number and idsim!=$id"""
          .as(scalar[Int].single)
        case (Some(number), None) => SQL"""select count(noserie) from mat_sim where noserie=$number"""
          .as(scalar[Int].single)
        case _ => 0
      }).getOrElse(0)
      // Same rule for telecom rows, excluding the equipment input's telecomId.
      val nbTelecom = equipmentWithMateriels.telecom.map(input => (input.serialNumber, equipmentWithMateriels.equipment.telecomId) match {
        case (Some(number), Some(id)) => SQL"""select count(noserie) from mat_telecom where noserie=$number and idtelecom!=$id"""
          .as(scalar[Int].single)
        case (Some(number), None) => SQL"""select count(noserie) from mat_telecom where noserie=$number"""
          .as(scalar[Int].single)
        case _ => 0
      }).getOrElse(0)
      // Same rule for miscellaneous materiel in mat_divers, whose key column is id.
      val nbVariousMateriel = equipmentWithMateriels.variousMateriel.map(input => (input.serialNumber, equipmentWithMateriels.equipment.variousMaterielId) match {
        case (Some(number), Some(id)) => SQL"""select count(noserie) from mat_divers where noserie=$number and id!=$id"""
          .as(scalar[Int].single)
        case (Some(number), None) => SQL"""select count(noserie) from mat_divers where noserie=$number"""
          .as(scalar[Int].single)
        case _ => 0
      }).getOrElse(0)
      // The equipment's own serial is checked against mat_equipements, excluding the equipmentId
      // argument. That argument defaults to None, which suits a new equipment that is not stored
      // yet.
      val nbEquipment = (equipmentWithMateriels.equipment.serialNumber, equipmentId) match {
        case (Some(number), Some(id)) => SQL"""select count(noserie) from mat_equipements where noserie=$number and idequipement!=$id"""
          .as(scalar[Int].single)
        case (Some(number), None) => SQL"""select count(noserie) from mat_equipements where noserie=$number"""
          .as(scalar[Int].single)
        case _ => 0
      }

      // For example, one other central with the same serial and no other duplicates gives 1.
      nbCentral + nbSensor + nbPowerSupply + nbSim + nbTelecom + nbVariousMateriel + nbEquipment
    }
  }

}
