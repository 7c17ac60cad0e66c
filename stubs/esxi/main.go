// Stand-in for a VMware ESXi host: not the real host. It serves govmomi's vSphere API
// simulator (Debian's golang-github-vmware-govmomi-dev) with its ESX model, so that the
// program can run here without a host: esxi HOST:PORT USER PASSWORD
package main

import (
	"crypto/tls"
	"log"
	"net/http"
	"net/http/httptest"
	"net/url"
	"os"
	"os/signal"
	"regexp"
	"syscall"

	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25/types"
)

// elements that vijava 5.1's data model lacks: it fails on each of them
var unknown = regexp.MustCompile(`<(datastoreNamespaceManager|vStorageObjectManager|cryptoManager|maxMemoryFileSize|graphicsMemorySizeInKB|filterEnable)\b[^>]*>[^<]*</(datastoreNamespaceManager|vStorageObjectManager|cryptoManager|maxMemoryFileSize|graphicsMemorySizeInKB|filterEnable)>`)

// vijava reads the first attribute named type, which must be the reference's own
var morType = regexp.MustCompile(`(XMLSchema-instance:type="ManagedObjectReference") (type="[^"]*")`)

func main() {
	if len(os.Args) != 4 {
		log.Fatal("usage: esxi HOST:PORT USER PASSWORD")
	}
	model := simulator.ESX()
	model.Datastore = 2                             // LocalDS_0 and LocalDS_1
	model.ServiceContent.About.ApiVersion = "6.7.3" // as an ESXi 6.7 U3 host reports it
	if err := model.Create(); err != nil {
		log.Fatal(err)
	}
	defer model.Remove()

	// the model's datacenter names a datastore that no object has
	dc := simulator.Map.Get(types.ManagedObjectReference{Type: "Datacenter", Value: "ha-datacenter"}).(*simulator.Datacenter)
	dc.Datastore = simulator.Map.Get(types.ManagedObjectReference{Type: "HostSystem", Value: "ha-host"}).(*simulator.HostSystem).Datastore

	// the certificate that start.sh made and put in truststore.jks
	cert, err := tls.LoadX509KeyPair("cert.pem", "key.pem")
	if err != nil {
		log.Fatal(err)
	}
	model.Service.TLS = &tls.Config{Certificates: []tls.Certificate{cert}}
	model.Service.Listen = &url.URL{Host: os.Args[1], User: url.UserPassword(os.Args[2], os.Args[3])}
	server := model.Service.NewServer()
	defer server.Close()
	sdk := server.Config.Handler
	server.Config.Handler = http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		rec := httptest.NewRecorder()
		sdk.ServeHTTP(rec, r)
		body := unknown.ReplaceAll(rec.Body.Bytes(), nil)
		body = morType.ReplaceAll(body, []byte("$2 $1"))
		for k, v := range rec.Header() {
			w.Header()[k] = v
		}
		w.WriteHeader(rec.Code)
		w.Write(body)
	})
	log.Printf("ESXi stand-in at %s", server.URL.Host)

	stop := make(chan os.Signal, 1)
	signal.Notify(stop, os.Interrupt, syscall.SIGTERM)
	<-stop
}
