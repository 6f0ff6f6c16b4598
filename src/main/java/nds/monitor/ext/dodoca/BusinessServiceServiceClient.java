/*
 * Builds XFire client proxies for the BusinessService SOAP contract. create() derives a service
 * model from the annotated interface and registers two SOAP 1.1 bindings, one on XFire's local
 * transport and one on HTTP. The constructor then attaches one endpoint to each binding and
 * records it in a map keyed by endpoint QName. The typed getters look up an endpoint by name and
 * ask the shared proxy factory for a proxy at that endpoint's URL, optionally pointing the proxy
 * at another URL.
 */
package nds.monitor.ext.dodoca;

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

public class BusinessServiceServiceClient {

    /**
     * This field is static, so every client instance creates its proxies through one factory.
     */
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    private HashMap endpoints = new HashMap();
    private Service service;

    /**
     * create() must run first, because addEndpoint needs the service and refers to the two binding
     * names that create() registers.
     */
    public BusinessServiceServiceClient() {
        create();
        Endpoint BusinessServiceLocalEndpointEP = service.addEndpoint(new QName("http://service.valrofen.com", "BusinessServiceLocalEndpoint"), new QName("http://service.valrofen.com", "BusinessServiceLocalBinding"), "xfire.local://BusinessServiceService");
        endpoints.put(new QName("http://service.valrofen.com", "BusinessServiceLocalEndpoint"), BusinessServiceLocalEndpointEP);
        Endpoint BusinessServiceEP = service.addEndpoint(new QName("http://service.valrofen.com", "BusinessService"), new QName("http://service.valrofen.com", "BusinessServiceSoapBinding"), "http://webservice.dodoca.com:8080/NOSmsPlatform/services/BusinessService");
        endpoints.put(new QName("http://service.valrofen.com", "BusinessService"), BusinessServiceEP);
    }

    /**
     * Wraps the checked MalformedURLException in an unchecked XFireRuntimeException, so callers
     * need no try block.
     */
    public Object getEndpoint(Endpoint endpoint) {
        try {
            return proxyFactory.create((endpoint).getBinding(), (endpoint).getUrl());
        } catch (MalformedURLException e) {
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    /**
     * Only the two QNames put into the map by the constructor resolve; any other name, including
     * null, throws IllegalStateException.
     */
    public Object getEndpoint(QName name) {
        Endpoint endpoint = ((Endpoint) endpoints.get((name)));
        if (endpoint == null) {
            throw new IllegalStateException("No such endpoint!");
        }
        return getEndpoint(endpoint);
    }

    public Collection getEndpoints() {
        return endpoints.values();
    }

    private void create() {
        TransportManager tm = (XFireFactory.newInstance().getXFire().getTransportManager());
        HashMap props = new HashMap();
        props.put("annotations.allow.interface", true);
        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm, new AegisBindingProvider(new JaxbTypeRegistry()));
        // With automatic binding creation off, the only bindings are the two created explicitly
        // below.
        asf.setBindingCreationEnabled(false);
        service = asf.create((nds.monitor.ext.dodoca.BusinessService.class), props);
        asf.createSoap11Binding(service, new QName("http://service.valrofen.com", "BusinessServiceLocalBinding"), "urn:xfire:transport:local");
        asf.createSoap11Binding(service, new QName("http://service.valrofen.com", "BusinessServiceSoapBinding"), "http://schemas.xmlsoap.org/soap/http");
    }

    public BusinessService getBusinessServiceLocalEndpoint() {
        return ((BusinessService) getEndpoint(new QName("http://service.valrofen.com", "BusinessServiceLocalEndpoint")));
    }

    /**
     * Fetches a proxy for the named endpoint, then overrides the URL on the XFire client behind
     * that returned proxy.
     */
    public BusinessService getBusinessServiceLocalEndpoint(String url) {
        BusinessService service = getBusinessServiceLocalEndpoint();
        Client.getInstance(service).setUrl(url);
        return service;
    }

    public BusinessService getBusinessService() {
        return ((BusinessService) getEndpoint(new QName("http://service.valrofen.com", "BusinessService")));
    }

    public BusinessService getBusinessService(String url) {
        BusinessService service = getBusinessService();
        Client.getInstance(service).setUrl(url);
        return service;
    }
}
