/*
 * Builds an XFire service model from the SMSService annotations and registers two endpoints on it,
 * one over HTTP SOAP and one over XFire's local transport, then hands out dynamic proxies that
 * implement SMSService. The constructor must call create0 first, because addEndpoint needs
 * service0 and the binding QNames created there. Endpoints are kept in a map keyed by endpoint
 * QName. The getSMSService methods look an endpoint up by name and ask the shared proxy factory
 * for a proxy bound to that endpoint's binding and URL. The url overloads then re-point that new
 * proxy.
 */
package nds.monitor.ext.selrinex2;

import java.net.MalformedURLException;
import java.util.Collection;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.XFireRuntimeException;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.annotations.AnnotationServiceFactory;
import org.codehaus.xfire.annotations.jsr181.Jsr181WebAnnotations;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.jaxb2.JaxbTypeRegistry;
import org.codehaus.xfire.service.Endpoint;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.transport.TransportManager;

public class SMSServiceClient {

    /**
     * Static, so one proxy factory serves every client instance.
     */
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();

    /**
     * Maps endpoint QName to Endpoint; only the constructor fills it, so it holds exactly the two
     * entries added there.
     */
    private HashMap endpoints = new HashMap();

    private Service service0;

    public SMSServiceClient() {
        create0();

        // The endpoint and its binding share the QName SMSServiceSOAP; that binding is the HTTP
        // SOAP 1.1 one made in create0.
        Endpoint SMSServiceSOAPEP = service0.addEndpoint(new QName("http://h.selrinex.com", "SMSServiceSOAP"),
                new QName("http://h.selrinex.com", "SMSServiceSOAP"), "http://h.selrinex.com/services/SMSService/");
        endpoints.put(new QName("http://h.selrinex.com", "SMSServiceSOAP"), SMSServiceSOAPEP);

        // Uses the binding SMSServiceLocalBinding, which create0 attaches to the local transport,
        // so the address uses the xfire.local scheme.
        Endpoint SMSServiceLocalEndpointEP = service0.addEndpoint(new QName("http://h.selrinex.com",
                "SMSServiceLocalEndpoint"), new QName("http://h.selrinex.com", "SMSServiceLocalBinding"),
                "xfire.local://SMSService");
        endpoints.put(new QName("http://h.selrinex.com", "SMSServiceLocalEndpoint"), SMSServiceLocalEndpointEP);

    }

    public Object getEndpoint(Endpoint endpoint) {
        try {
            // A MalformedURLException is rethrown as the unchecked XFireRuntimeException, so
            // callers need no checked handling.
            return proxyFactory.create((endpoint).getBinding(), (endpoint).getUrl());
        } catch (MalformedURLException e) {
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    public Object getEndpoint(QName name) {
        Endpoint endpoint = ((Endpoint) endpoints.get(name));
        // An unknown name fails at once rather than returning null to the caller's cast.
        if (endpoint == null) {
            throw new IllegalStateException("No such endpoint!");
        }
        return getEndpoint(endpoint);
    }

    public Collection getEndpoints() {
        return endpoints.values();
    }

    private void create0() {
        TransportManager tm = XFireFactory.newInstance().getXFire().getTransportManager();
        HashMap props = new HashMap();
        // Lets the annotation factory read JSR-181 annotations from SMSService, which is an
        // interface.
        props.put("annotations.allow.interface", true);
        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm,
                new AegisBindingProvider(new JaxbTypeRegistry()));
        // Automatic binding creation is turned off, so the service gets only the two SOAP 1.1
        // bindings created below, whose QNames the constructor's endpoints reference.
        asf.setBindingCreationEnabled(false);
        service0 = asf.create((nds.monitor.ext.selrinex2.SMSService.class), props);
        asf.createSoap11Binding(service0, new QName("http://h.selrinex.com",
                "SMSServiceLocalBinding"), "urn:xfire:transport:local");
        asf.createSoap11Binding(service0,
                new QName("http://h.selrinex.com", "SMSServiceSOAP"), "http://schemas.xmlsoap.org/soap/http");
    }

    /**
     * Get proxy for port SMSServiceSOAP using the default endpoint address.
     * 
     */
    public nds.monitor.ext.selrinex2.SMSService getSMSServiceSOAP() {
        return ((nds.monitor.ext.selrinex2.SMSService) getEndpoint(new QName("http://h.selrinex.com", "SMSServiceSOAP")));
    }

    /**
     * Get proxy for port SMSServiceSOAP using the given address.
     * 
     * @param url url to use.
     */
    public nds.monitor.ext.selrinex2.SMSService getSMSServiceSOAP(String url) {
        // Each call builds a fresh proxy with the default address, then changes the URL on that
        // proxy's Client, so other proxies keep their own address.
        SMSService var = getSMSServiceSOAP();
        Client.getInstance(var).setUrl(url);
        return var;
    }

    /**
     * Get proxy for port SMSServiceLocalEndpoint using the default endpoint address.
     * 
     */
    public nds.monitor.ext.selrinex2.SMSService getSMSServiceLocalEndpoint() {
        return ((nds.monitor.ext.selrinex2.SMSService) getEndpoint(new QName("http://h.selrinex.com",
                "SMSServiceLocalEndpoint")));
    }

    /**
     * Get proxy for port SMSServiceLocalEndpoint using the given address.
     * 
     * @param url url to use.
     */
    public nds.monitor.ext.selrinex2.SMSService getSMSServiceLocalEndpoint(String url) {
        // Same pattern as the SOAP overload: a new local proxy is created, and then only its URL
        // is replaced.
        SMSService var = getSMSServiceLocalEndpoint();
        Client.getInstance(var).setUrl(url);
        return var;
    }
}
