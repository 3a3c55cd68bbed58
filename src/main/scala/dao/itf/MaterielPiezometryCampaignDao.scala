/*
 * Declares a single lookup of a piezometry campaign's materiel, keyed by a Double campaign id and
 * bound by Guice to AnormMaterielPiezometryCampaignDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.anorms.AnormMaterielPiezometryCampaignDao
import domain.model.MaterielCampaign

@ImplementedBy(classOf[AnormMaterielPiezometryCampaignDao])
trait MaterielPiezometryCampaignDao {
  def getPiezometryCampaignMateriels(idCampaign: Double): MaterielCampaign
}
