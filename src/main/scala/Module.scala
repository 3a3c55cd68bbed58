import com.google.inject.AbstractModule
import controllers.MaterielController

/**
  * An eagerly starting Module in the root package
  * to be injected at start-up
  */
class Module extends AbstractModule {
  /**
    * Binding of the class
    */
  override def configure() = {
    // Eager singleton: Guice builds one instance at start-up, even before anything asks for it.
    bind(classOf[MaterielController]).asEagerSingleton
  }
}
