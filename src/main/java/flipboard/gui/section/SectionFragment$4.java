/*
 * Ends the scrubber's loading state. For sections whose table-of-contents service equals one
 * particular service name, it also shows the service title; a null service skips that step.
 */
package flipboard.gui.section;

class SectionFragment$4
  implements Runnable
{
  final SectionFragment fragment;

  SectionFragment$4(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    this.fragment.scrubber.setLoading(false);
    String service = this.fragment.section.tocSection.service;
    if ((service != null) && (service.equals("nytimes"))) {
      this.fragment.scrubber.showServiceTitle();
    }
  }
}
