/*
 * Base command that GETs module/v1/modules/<stub>/validation and turns the plain-text response
 * body into a ModuleParcelable holding a single valid flag.
 */
package de.velnerex.crm.module.session.command;

import de.velnerex.crm.core.command.rest.RestHttpRequestMethod;
import de.velnerex.crm.module.session.parcelable.metadata.ModuleParcelable;

public class CheckModuleCommand extends AbstractLoginCommand<ModuleParcelable> {

  public CheckModuleCommand(String requestStub, String fragmentTag) {
    super("module/v1/modules/" + requestStub + "/validation", RestHttpRequestMethod.GET, ModuleParcelable.class, fragmentTag);
  }

  @Override
  protected void resolveParcelable(String json) {
    ModuleParcelable moduleParcelable = new ModuleParcelable();
    // Boolean.valueOf yields true only for "true" in any letter case; any other body, including
    // null, gives false.
    moduleParcelable.valid = Boolean.valueOf(json);
    mResultParcelable = moduleParcelable;
  }

}
