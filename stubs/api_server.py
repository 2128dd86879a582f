#!/usr/bin/env python3
"""Stand-in for the vendor's HTTP API server (v1.3), for runs and tests of the report on this
machine; it is not the vendor's server. It answers the calls that com.valsanor.api sends by
computing from a JSON data file of organizations, products, projects, libraries and alerts.

Usage: python3 stubs/api_server.py <data file> <port>   (listens on 127.0.0.1 only)
"""
import json
import sys
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


INVALID_PARAMETERS = ApiError(3000, "Invalid request parameters")


class Api:
    """The calls, each named by its requestType, over the loaded data."""

    def __init__(self, data):
        self.data = data
        self.organizations = data["organizations"]
        self.libraries = data["libraries"]

    # ----- lookups: each finds its object by token, and refuses an inactive organization's scope

    @staticmethod
    def active(org):
        if org.get("inactive"):
            raise ApiError(2015, "Organization inactive")
        return org

    def org(self, token):
        for org in self.organizations:
            if org["token"] == token:
                return self.active(org)
        raise ApiError(1002, "Invalid organization token")

    def product(self, token):
        for org in self.organizations:
            for product in org["products"]:
                if product["token"] == token:
                    return self.active(org), product
        raise INVALID_PARAMETERS

    def project(self, token):
        for org in self.organizations:
            for product in org["products"]:
                for project in product["projects"]:
                    if project["token"] == token:
                        return self.active(org), project
        raise INVALID_PARAMETERS

    def library(self, key):
        lib = self.libraries[key]
        return {"keyUuid": key, "name": lib["name"], "filename": lib["filename"],
                "licenses": [{"name": name} for name in lib.get("licenses", [])]}

    def product_libraries(self, product):
        """The libraries that the product's projects use, each once."""
        keys = dict.fromkeys(key for project in product["projects"] for key in project["libraries"])
        return [(key, self.libraries[key]) for key in keys]

    # ----- the calls

    def getAllOrganizations(self, request):
        if request.get("globalOrgToken") != self.data["globalOrgToken"]:
            raise ApiError(1002, "Invalid organization token")
        return {"organizations": [{"orgName": org["name"], "orgToken": org["token"]}
                                  for org in self.organizations]}

    def getAllProducts(self, request):
        org = self.org(request.get("orgToken"))
        return {"products": [{"productName": product["name"], "productToken": product["token"]}
                             for product in org["products"]]}

    def getOrganizationDetails(self, request):
        org = self.org(request.get("orgToken"))
        return {"orgName": org["name"], "orgToken": org["token"], "numberOfProducts": len(org["products"])}

    def getAllProjects(self, request):
        _, product = self.product(request.get("productToken"))
        return {"projects": [{"projectName": project["name"], "projectToken": project["token"]}
                             for project in product["projects"]]}

    def getProjectEffectiveUsageAnalysis(self, request):
        org, project = self.project(request.get("projectToken"))
        prioritize = org.get("prioritize", "enabled")
        if prioritize == "disabled":
            raise ApiError(9000, "Effective Usage Analysis disabled")
        if prioritize == "notAllowed":
            raise ApiError(5001, "User is not allowed to perform this action")
        analysis = project.get("analysis", "done")
        if analysis == "invalid":
            raise INVALID_PARAMETERS
        if analysis == "none":
            return {}
        return {"project": {"name": project["name"], "token": project["token"], "libraries": [
            {"keyUuid": key, "name": self.libraries[key]["name"], "resultingShield": shield}
            for key, shield in project["libraries"].items()]}}

    def getProductProjectVitals(self, request):
        _, product = self.product(request.get("productToken"))
        return {"projectVitals": [{"name": project["name"], "token": project["token"],
                                   "pluginName": project.get("plugin"), "lastUpdatedDate": project["lastUpdated"]}
                                  for project in product["projects"]]}

    def getProductInHouseLibraries(self, request):
        _, product = self.product(request.get("productToken"))
        return {"libraries": [self.library(key) for key, lib in self.product_libraries(product) if lib.get("inHouse")]}

    def getProductAlertsByType(self, request):
        _, product = self.product(request.get("productToken"))
        alerts = []
        for alert in product.get("alerts", []):
            if alert["type"] == request.get("alertType"):
                answer = {"type": alert["type"], "library": self.library(alert["library"])}
                for vulnerability in self.libraries[alert["library"]].get("vulnerabilities", []):
                    if vulnerability["name"] == alert.get("vulnerability"):
                        answer["vulnerability"] = vulnerability
                alerts.append(answer)
        return {"alerts": alerts}

    def getProductSecurityAlertsByLibraryReport(self, request):
        _, product = self.product(request.get("productToken"))
        alerts = []
        for key, lib in self.product_libraries(product):
            severity = Counter(vulnerability["severity"] for vulnerability in lib.get("vulnerabilities", []))
            if severity:
                alerts.append({"keyUuid": key, "libraryName": lib["name"], "severity": dict(severity)})
        return {"alerts": alerts}

    def getProjectInventory(self, request):
        _, project = self.project(request.get("projectToken"))
        if project.get("inventory") is False:
            return {"projectName": project["name"]}
        return {"projectName": project["name"], "libraries": [self.library(key) for key in project["libraries"]]}

    CALLS = ("getAllOrganizations", "getAllProducts", "getOrganizationDetails", "getAllProjects",
             "getProjectEffectiveUsageAnalysis", "getProductProjectVitals", "getProductInHouseLibraries",
             "getProductAlertsByType", "getProductSecurityAlertsByLibraryReport", "getProjectInventory")

    def answer(self, request):
        try:
            if request.get("userKey") != self.data["userKey"]:
                raise ApiError(1001, "Invalid user key")
            if request.get("requestType") not in self.CALLS:
                raise ApiError(1003, "Unknown request type")
            return getattr(self, request["requestType"])(request)
        except ApiError as e:
            return {"errorCode": e.code, "errorMessage": str(e)}


def main():
    with open(sys.argv[1], encoding="utf-8") as f:
        api = Api(json.load(f))

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            if self.path != "/api/v1.3":
                self.send_error(404)
                return
            request = json.loads(self.rfile.read(int(self.headers["Content-Length"])) or b"{}")
            body = json.dumps(api.answer(request)).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def log_message(self, *args):
            pass

    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2])), Handler)
    print("API stand-in listening on 127.0.0.1:%s" % sys.argv[2], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
