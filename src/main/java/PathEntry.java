/**
 * Holds a path and a name together as two public mutable strings.
 */
public final class PathEntry
{
  public String path;
  public String name;

  public PathEntry(String path, String name)
  {
    this.path = path;
    this.name = name;
  }
}
