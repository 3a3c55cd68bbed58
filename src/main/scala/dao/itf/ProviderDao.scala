/*
 * Declares read-only access to providers, listing them all or finding one by Int id, bound by
 * Guice to AnormProviderDao.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.anorms.AnormProviderDao
import domain.model.Provider

@ImplementedBy(classOf[AnormProviderDao])
trait ProviderDao {

  def getAll: Seq[Provider]

  def get(id: Int): Option[Provider]

}
