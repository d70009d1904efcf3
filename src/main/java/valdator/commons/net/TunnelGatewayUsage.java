/*
 * Prints the help text to standard error. Every option has a long and a short name and is given as
 * a name=value pair. The example shows a plain forward in which neither side talks to another
 * gateway.
 */
package valdator.commons.net;

/**
 * The usage text TunnelGateway prints when its arguments are incomplete.
 */
public class TunnelGatewayUsage {

	public void printUsage() {
		System.err.println("Usage: TunnelGateway name=value ...");
		System.err.println("");
		System.err.println("  inPort=, ip=            port the incoming side listens on or connects to");
		System.err.println("  inAddress=, ia=         address of the incoming side");
		System.err.println("  inTunnelGateway=, ig=   true: the incoming side talks to another tunnel gateway, false: to clients");
		System.err.println("  inTunnelConnect=, ic=   true: connect to the other gateway, false: wait for its connection");
		System.err.println("  outPort=, op=           port the outgoing side connects to or listens on");
		System.err.println("  outAddress=, oa=        address of the outgoing side");
		System.err.println("  outTunnelGateway=, og=  true: the outgoing side talks to another tunnel gateway, false: to the target");
		System.err.println("  outTunnelConnect=, oc=  true: connect to the other gateway, false: wait for its connection");
		System.err.println("  controlPort=, cp=       port on 127.0.0.1 that keeps a second instance from starting");
		System.err.println("");
		System.err.println("Example: TunnelGateway ip=8080 ia=0.0.0.0 ig=false ic=false op=80 oa=webserver og=false oc=false cp=9999");
	}
}
