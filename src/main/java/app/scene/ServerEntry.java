/*
 * A plain record of a server's name, port, population and region option, filled in by its
 * four-argument constructor.
 */
package app.scene;

@Obfuscation.MemberAlias("jk")
public final class ServerEntry {

    @Obfuscation.MemberAlias("at")
    public String name;

    @Obfuscation.MemberAlias("ah")
    @Obfuscation.HashAnnotation(intValue = -415719505)
    public int port;

    @Obfuscation.MemberAlias("ar")
    @Obfuscation.HashAnnotation(intValue = -481945253)
    public int population;

    @Obfuscation.MemberAlias("ao")
    @Obfuscation.Descriptor(descriptor = "Lio;")
    public ActionOption region;

    @Obfuscation.Descriptor(descriptor = "(Ljava/lang/String;IILio;)V")
    public ServerEntry(String name, int port, int population, ActionOption region) {
        this.name = name;
        this.port = port;
        this.population = population;
        this.region = region;
    }
}
