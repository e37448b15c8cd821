#!/usr/bin/env python3
"""A small working replacement for the company's OceanService.svc / WebService.asmx server, which
cannot be had. It answers the app's calls (velvaza.WCFRequest: POST <base>/<Service>/<Action> with a
JSON object of strings, answered as {"<Action>Result": "<json text>"}, errors as {"Message": ...})
and computes every answer from its data file and the request. Dates in the data are day offsets
from today, so the data never goes stale. News changes are kept in memory only; images are read
from and uploaded to the images folder.

    python3 stubs/server/server.py [--port 8090] [--data stubs/server/data.json] [--images DIR]
"""
import argparse
import base64
import datetime
import json
import os
import re
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import licence

HERE = os.path.dirname(os.path.abspath(__file__))
IMAGE_ACTIONS = ("GetImage", "UploadImage", "GetModifiedImages")
PRICE_KINDS = {1: "includeEndUser", 2: "includeSales", 3: "includeSpecial", 4: "includeClearance",
               5: "includeAdditionalPrices"}
DATA = {}
IMAGES = HERE


class Refused(Exception):
    pass


# region Data helpers

def today():
    return datetime.date.today()


def parse_date(text):
    return datetime.datetime.strptime(text, "%Y-%m-%d %H:%M:%S")


def by_id(key, kind):
    return {row[key + "ID"]: row for row in DATA[kind]}


def branch(branch_id):
    return next(b for b in DATA["branches"] if b["BranchID"] == branch_id)


def rate(branch_id):
    currency = branch(branch_id)["CurrencyID"]
    return float(next(c for c in DATA["currencies"] if c["CurrencyID"] == currency)["Rate"])


def material(computer_no):
    for m in DATA["materials"]:
        if m["ComputerNo"] == computer_no:
            return m
    raise Refused("Item %s was not found" % computer_no)


def barcode_info():
    """barcode -> (material, colour id, size id)"""
    return {bc: (m, c, s) for m in DATA["materials"] for bc, c, s in m["barcodes"]}


def material_row(m, color_id=None, size_id=None):
    """The flat row Material(JSONObject) reads: its own keys plus each attribute's keys."""
    row = {k: v for k, v in m.items() if k != "barcodes"}
    for key, kind in (("Brand", "brands"), ("Country", "countries"), ("Season", "seasons"), ("Type", "types"),
                      ("Dept", "departments"), ("Fabric", "fabrics"), ("Item", "items")):
        row.update(by_id(key, kind)[m[key + "ID"]])
    if color_id:
        row.update(by_id("Color", "colors")[color_id])
    if size_id:
        row.update(by_id("Size", "sizes")[size_id])
    return row


def branch_row(branch_id):
    b = branch(branch_id)
    return {"BranchID": b["BranchID"], "BranchName": b["BranchName"], "BranchEName": b["BranchEName"]}


def ids(text):
    """A JSON array of ids sent as a string; "" (null on the client) means any."""
    return None if not text else [str(i) for i in json.loads(text)]


def bill_lines(branches=None, start=None, end=None):
    """Every bill line as a dict, with its bill's fields, in the period and branches asked for."""
    info = barcode_info()
    for off, hhmm, br, number, employee, shift, posted, ret, payment, extras, lines in DATA["bills"]:
        when = datetime.datetime.combine(today() + datetime.timedelta(days=off),
                                         datetime.datetime.strptime(hhmm, "%H:%M").time())
        if branches is not None and str(br) not in branches:
            continue
        if (start and when < start) or (end and when > end):
            continue
        for bc, qty, price, disc, kind in lines:
            m, c, s = info[bc]
            yield {"when": when, "branch": br, "number": number, "employee": employee, "shift": shift,
                   "posted": posted, "ret": ret, "payment": payment, "extras": extras, "barcode": bc,
                   "qty": qty, "price": price, "disc": disc, "kind": kind, "m": m, "color": c, "size": s,
                   "sign": -1 if ret else 1, "val": qty * price - disc}


def period(p):
    return parse_date(p["startDate"]), parse_date(p["endDate"])


def stock_rows(computer_no):
    """Stock movement rows of one item with the net sold qty and the balance of each row."""
    sold = {}
    for line in bill_lines():
        key = (line["branch"], line["barcode"])
        sold[key] = sold.get(key, 0) + line["sign"] * line["qty"]
    info = barcode_info()
    for br, bc, opening, received, workshop, income, outcome, damaged in DATA["stock"]:
        m, c, s = info[bc]
        if m["ComputerNo"] == computer_no:
            net = sold.get((br, bc), 0)
            yield {"branch": br, "barcode": bc, "color": c, "size": s, "Opening": opening, "Purchase": received,
                   "WearHouse": workshop, "Income": income, "Outcome": outcome, "Damage": damaged, "Sale": net,
                   "Qty": opening + received + workshop + income - outcome - damaged - net}


def matches(m, p):
    """The eight item filters; an empty list matches any."""
    for param, key in (("brands", "BrandID"), ("countries", "CountryID"), ("seasons", "SeasonID"),
                       ("types", "TypeID"), ("departments", "DeptID"), ("fabrics", "FabricID"),
                       ("items", "ItemID"), ("years", "ItemYear")):
        wanted = ids(p.get(param))
        if wanted and str(m[key]) not in wanted:
            return False
    return True


def image_file(name):
    for file_name in os.listdir(IMAGES):
        base, ext = os.path.splitext(file_name)
        if base == name and ext.lower() in (".jpg", ".jpeg"):
            return os.path.join(IMAGES, file_name)
    return None


def day(offset):
    return (today() + datetime.timedelta(days=offset)).strftime("%Y-%m-%d")


# endregion

# region Login

def check_account(server, user, password):
    for account in DATA["sqlServers"]:
        if account["server"].lower() == server.lower() and account["user"] == user and account["password"] == password:
            return account
    raise Refused("Login failed for user '%s'." % user)


def check_connection(p):
    values = dict(re.findall(r'(\w+)="([^"]*)"', p.get("connectionString", "")))
    account = check_account(values.get("server", ""), values.get("uid", ""), values.get("pwd", ""))
    if values.get("db") not in [d["dbName"] for d in account["databases"]]:
        raise Refused("Cannot open database \"%s\" requested by the login." % values.get("db"))


def GetDBConnections(p):
    return check_account(p["server"], p["user"], p["password"])["databases"]


def CheckLogin(p):
    for user in DATA["users"]:
        if user["UserName"].lower() == p["userName"].lower() and user["passwordHash"].lower() == p["password"].lower():
            settings = dict(DATA["settings"])
            settings.update(next(c for c in DATA["currencies"] if c["CurrencyID"] == settings["CurrencyID"]))
            return {"User": {"UserID": user["UserID"], "UserName": user["UserName"]}, "Menus": user["menus"],
                    "Settings": settings, "Currencies": DATA["currencies"]}
    raise Refused("Invalid user name or password")


# endregion

# region Lookups and items

def GetBranches(p):
    return [branch_row(b["BranchID"]) for b in DATA["branches"]]


def GetBranchesGroups(p):
    return [{"GroupID": g["GroupID"], "GroupName": g["GroupName"], "GroupEName": g["GroupEName"],
             "BranchID": ",".join(str(b) for b in g["branches"]),
             "Branches": [branch_row(b) for b in g["branches"]]} for g in DATA["groups"]]


def lookup(kind):
    def answer(p):
        text = p.get("searchText", "").lower()
        return [row for row in DATA[kind] if any(text in str(v).lower() for v in row.values())]
    return answer


def GetYears(p):
    return sorted({m["ItemYear"] for m in DATA["materials"] if p.get("searchText", "") in str(m["ItemYear"])})


def SearchItems(p):
    return [m["ComputerNo"] for m in DATA["materials"] if matches(m, p)]


def GetPhotolessItems(p):
    return [material_row(m) for m in DATA["materials"] if matches(m, p) and not image_file(m["ComputerNo"])]


def GetMaterialQuantities(p):
    material(p["computerNo"])
    return [dict(branch_row(r["branch"]), BarCode=r["barcode"], Qty=r["Qty"],
                 **by_id("Color", "colors")[r["color"]], **by_id("Size", "sizes")[r["size"]])
            for r in stock_rows(p["computerNo"])]


MOVEMENTS = (("Opening", "رصيد افتتاحي", "Opening"), ("Purchase", "مشتريات", "Purchase"),
             ("WearHouse", "مشغل", "Workshop"), ("Income", "وارد", "Income"), ("Outcome", "صادر", "Outcome"),
             ("Sale", "مبيعات", "Sale"), ("Damage", "تالف", "Damaged"), ("Qty", "الرصيد", "Balance"))


def GetItemCard(p):
    m = material(p["computerNo"])
    rows = list(stock_rows(m["ComputerNo"]))
    sizes = by_id("Size", "sizes")

    def total(key, **where):
        return sum(r[key] for r in rows if all(r[k] == v for k, v in where.items()))

    pairs = sorted({(r["color"], r["size"]) for r in rows})
    sold_value = sum(l["sign"] * l["val"] * rate(l["branch"]) for l in bill_lines() if l["m"] is m)
    return {
        "Material": material_row(m),
        "QtyDetails": [dict(by_id("Color", "colors")[c], **sizes[s], Recieved=total("Purchase", color=c, size=s),
                            Sale=total("Sale", color=c, size=s), Damaged=total("Damage", color=c, size=s),
                            Qty=total("Qty", color=c, size=s)) for c, s in pairs],
        "Promotions": [{"FromDate": day(off), "OFType": kind, "EndUser": before, "Price": after}
                       for no, off, kind, before, after in DATA["promotions"] if no == m["ComputerNo"]],
        "PriceModifications": [{"Date": day(off), "CPType": kind, "OldPrice": old, "NewPrice": new}
                               for no, off, kind, old, new in DATA["priceChanges"] if no == m["ComputerNo"]],
        "Purchases": [{"TDate": day(off), "Qty": qty, "Price": price, "LocalCost": cost}
                      for no, off, qty, price, cost in sorted(DATA["purchases"], key=lambda r: -r[1])
                      if no == m["ComputerNo"]],
        "SizesMovement": [dict(sizes[s], **{key: total(key, size=s) for key, _, _ in MOVEMENTS})
                          for s in sorted({r["size"] for r in rows})],
        "MovementSummary": [{"MovementName": name, "MovementEName": ename, "Qty": total(key),
                             "Cost": round(total(key) * m["LocalCost"], 3),
                             "Value": round(sold_value if key == "Sale" else total(key) * m["EndUser"], 3)}
                            for key, name, ename in MOVEMENTS]}


def GetItemBranchesMovement(p):
    m = material(p["computerNo"])
    rows = []
    for b in DATA["branches"]:
        lines = [l for l in bill_lines() if l["m"] is m and l["branch"] == b["BranchID"]]
        qty = sum(l["sign"] * l["qty"] for l in lines)
        rows.append({"MovementName": b["BranchName"], "MovementEName": b["BranchEName"], "Qty": qty,
                     "Cost": round(qty * m["LocalCost"], 3),
                     "Value": round(sum(l["sign"] * l["val"] * rate(l["branch"]) for l in lines), 3)})
    return rows


# endregion

# region Sales

GROUPINGS = {  # grouping type id -> (label of a line, id field, id of a line)
    1: (lambda l: str(l["number"]), "Col", None),
    2: (lambda l: next(e["name"] for e in DATA["employees"] if e["id"] == l["employee"]), "Col", None),
    3: (lambda l: by_id("Country", "countries")[l["m"]["CountryID"]]["CountryEName"], "CountryID", lambda l: l["m"]["CountryID"]),
    4: (lambda l: by_id("Brand", "brands")[l["m"]["BrandID"]]["BrandEName"], "BrandID", lambda l: l["m"]["BrandID"]),
    5: (lambda l: l["m"]["MTEName"], "ComputerNo", lambda l: l["m"]["ComputerNo"]),
    6: (lambda l: by_id("Dept", "departments")[l["m"]["DeptID"]]["DeptEName"], "DeptID", lambda l: l["m"]["DeptID"]),
    7: (lambda l: "%02d" % l["when"].hour, "DatePart(Hour,q.BLTime)", lambda l: l["when"].hour),
    8: (lambda l: l["when"].strftime("%Y-%m-%d"), "BLDate", lambda l: l["when"].strftime("%Y-%m-%d")),
}


def grouping_value(type_id, line):
    label, _, value = GROUPINGS[type_id]
    return str((value or label)(line))


def GetLiveSales(p):
    type_id = int(p["groupingTypeID"])
    label, key, _ = GROUPINGS[type_id]
    rows = {}
    for l in bill_lines(ids(p.get("branches")), *period(p)):
        row = rows.setdefault((l["branch"], grouping_value(type_id, l)), {
            "BranchID": l["branch"], "Col": label(l), key: grouping_value(type_id, l), "Qty": 0, "Val": 0,
            "CurrencyID": branch(l["branch"])["CurrencyID"], "Rate": rate(l["branch"]) / float(p["currencyRate"])})
        row["Qty"] += l["sign"] * l["qty"]
        row["Val"] = round(row["Val"] + l["sign"] * l["val"], 3)
    return list(rows.values())


def GetBranchesTotalDiscountsAndExtras(p):
    rows = {}
    seen = set()
    for l in bill_lines(ids(p.get("branches")), *period(p)):
        group = next(g["GroupID"] for g in DATA["groups"] if l["branch"] in g["branches"])
        by_group = p.get("byGroups") == "true"
        row = rows.setdefault(group if by_group else l["branch"], {
            "GroupID": group, "BranchID": 0 if by_group else l["branch"], "Rate": 1 if by_group else rate(l["branch"]),
            "TotalDisc": 0, "TotalExtra": 0, "LocalTotalDisc": 0, "LocalTotalExtra": 0})
        factor = rate(l["branch"]) if by_group else 1
        disc = l["sign"] * l["disc"]
        extras = 0 if (l["branch"], l["number"]) in seen else l["sign"] * l["extras"]
        seen.add((l["branch"], l["number"]))
        row["TotalDisc"] += disc * factor
        row["TotalExtra"] += extras * factor
        row["LocalTotalDisc"] += disc * rate(l["branch"])
        row["LocalTotalExtra"] += extras * rate(l["branch"])
    return list(rows.values())


def GetLiveSalesItems(p):
    type_id = int(p["groupingTypeID"])
    rows = []
    for l in bill_lines([p["branchID"]], *period(p)):
        if grouping_value(type_id, l) == p["groupingValue"] and (not l["ret"] or p.get("withReturns") == "true"):
            rows.append(dict(material_row(l["m"], l["color"], l["size"]), Number=l["number"], Qty=l["qty"],
                             Price=l["price"], Discount=l["disc"], FinalPrice=round(l["val"], 3),
                             IsOutput="0" if l["ret"] else "1", Val=round(l["sign"] * l["val"], 3)))
    return rows


def GetSaleQtyDetails(p):
    m = material(p["computerNo"])
    rows = {}
    for l in bill_lines(ids(p.get("branches")), *period(p)):
        if l["m"] is m:
            row = rows.setdefault((l["branch"], l["color"], l["size"]), dict(
                branch_row(l["branch"]), **by_id("Color", "colors")[l["color"]], **by_id("Size", "sizes")[l["size"]], Qty=0))
            row["Qty"] += l["sign"] * l["qty"]
    return list(rows.values())


def GetSalesTimeLine(p):
    m = material(p["computerNo"])
    now = datetime.datetime.combine(today(), datetime.time.max)
    rows = []
    for b in DATA["branches"]:
        row = {"BrShortName": b["BrShortName"]}
        for key, days in (("OneWeek", 7), ("TwoWeeks", 14), ("OneMonth", 30), ("ThreeMonths", 90)):
            row[key + "BeforeMovementQty"] = sum(
                l["sign"] * l["qty"] for l in bill_lines([str(b["BranchID"])], now - datetime.timedelta(days=days), now)
                if l["m"] is m)
        rows.append(row)
    return sorted(rows, key=lambda r: -r["ThreeMonthsBeforeMovementQty"])


def GetBestSellers(p):
    branches = ids(p.get("branches"))
    kinds = [k for k, flag in PRICE_KINDS.items() if p.get(flag) == "true"]
    rows = {}
    for l in bill_lines(branches, *period(p)):
        if l["kind"] in kinds:
            row = rows.setdefault(l["m"]["ComputerNo"], dict(material_row(l["m"]), BLQty=0, BLVal=0, BLCost=0))
            row["BLQty"] += l["sign"] * l["qty"]
            row["BLVal"] = round(row["BLVal"] + l["sign"] * l["val"] * rate(l["branch"]), 3)
            row["BLCost"] = round(row["BLQty"] * l["m"]["LocalCost"], 3)
    for no, row in rows.items():
        row["Qty"] = sum(r["Qty"] for r in stock_rows(no) if branches is None or str(r["branch"]) in branches)
        row["PQty"] = sum(r[2] for r in DATA["purchases"] if r[0] == no)
    return sorted((r for r in rows.values() if r["BLQty"] > 0), key=lambda r: (-r["BLQty"], -r["BLVal"]))


def GetDailySales(p):
    start, end = period(p)
    by_shift = p.get("byShift") == "true"
    payment = int(p.get("paymentTypeID") or 0)
    tax_rate = DATA["settings"]["taxRate"]
    rows = {}

    def row_for(br, when, shift):
        key = (br, shift) if by_shift else (br, when.date())
        return rows.setdefault(key, dict(
            branch_row(br), BLDate=when.strftime("%Y-%m-%d"), ShiftNo=shift if by_shift else 0,
            CurrencyID=branch(br)["CurrencyID"], Rate=rate(br), SortBy=branch(br)["BranchEName"],
            TatalSale=0, TotalRetern=0, TotalDisc=0, TotalExtra=0, Tax=0, TCorrection=0, FinalVal=0, TotalAcc=0,
            TRCvValue=0, TCvValue=0, TRCri=0, TCri=0, TExpenses=0, TOtherCurrencies=0, TotalReternCash=0,
            TotalQty=0, Payments={}, **{"1": 0}))

    bills = set()
    for l in bill_lines(ids(p.get("branches")), start, end):
        if not (p.get("showPostedBills") == "true" if l["posted"] else p.get("showNonPostedBills") == "true"):
            continue
        if (l["ret"] and p.get("showReturns") != "true") or (payment and l["payment"] != payment):
            continue
        row = row_for(l["branch"], l["when"], l["shift"])
        extras = 0 if (l["branch"], l["number"]) in bills else l["extras"]
        bills.add((l["branch"], l["number"]))
        final = l["sign"] * l["val"] + extras
        if l["ret"]:
            row["TotalRetern"] += l["val"]
        else:
            row["TatalSale"] += l["qty"] * l["price"]
            row["TotalDisc"] += l["disc"]
            row["TotalExtra"] += extras
        row["TotalQty"] += l["sign"] * l["qty"]
        row["FinalVal"] += final
        row["Tax"] += final * tax_rate / (1 + tax_rate)
        row["Payments"][l["payment"]] = row["Payments"].get(l["payment"], 0) + final
        if l["payment"] == 1:
            row["TotalReternCash" if l["ret"] else "1"] += l["val"] + extras
        elif l["payment"] == 3:
            row["TotalAcc"] += final
    if not payment:
        for off, br, shift, *values in DATA["cash"]:
            when = datetime.datetime.combine(today() + datetime.timedelta(days=off), datetime.time(12))
            if start <= when <= end and (ids(p.get("branches")) is None or str(br) in ids(p.get("branches"))):
                row = row_for(br, when, shift)
                for key, value in zip(("TCorrection", "TRCvValue", "TCvValue", "TRCri", "TCri", "TExpenses",
                                       "TOtherCurrencies"), values):
                    row[key] += value
    types = by_id("PaymentType", "paymentTypes")
    for row in rows.values():
        row["Payments"] = [dict(types[str(t)], Value=round(v, 3)) for t, v in sorted(row["Payments"].items())]
        # DailySalesRow converts sales and returns by Rate only for currency 1, and received cash never:
        # for other currencies they come in the base currency.
        if row["CurrencyID"] != DATA["settings"]["CurrencyID"]:
            for key in ("TatalSale", "TotalRetern", "1"):
                row[key] *= row["Rate"]
        for key, value in row.items():
            if isinstance(value, float):
                row[key] = round(value, 3)
    return sorted(rows.values(), key=lambda r: (r["BranchID"], r["BLDate"], r["ShiftNo"]))


# endregion

# region News

def news_row(n):
    return {"NewsLineID": n["NewsLineID"], "NewsLine": n["NewsLine"], "StartAt": n["StartAt"], "EndAt": n["EndAt"],
            "ShowPeriod": n["ShowPeriod"]}


def GetNews(p):
    return [news_row(n) for n in DATA["news"]]


def AddNewsLine(p):
    parse_date(p["startDate"]), parse_date(p["endDate"])
    line = {"NewsLineID": max([n["NewsLineID"] for n in DATA["news"]] + [0]) + 1, "NewsLine": p["text"],
            "StartAt": p["startDate"], "EndAt": p["endDate"], "ShowPeriod": 10}
    DATA["news"].append(line)
    return news_row(line)


def UpdateNewsLine(p):
    for n in DATA["news"]:
        if str(n["NewsLineID"]) == p["newsLineID"]:
            parse_date(p["startDate"]), parse_date(p["endDate"])
            n.update(NewsLine=p["text"], StartAt=p["startDate"], EndAt=p["endDate"])
            return news_row(n)
    raise Refused("News line %s was not found" % p["newsLineID"])


# endregion

# region Images

def GetImage(p):
    path = image_file(p["imageName"])
    if not path:
        return ""
    with open(path, "rb") as f:
        return base64.b64encode(f.read()).decode()


def UploadImage(p):
    name = os.path.basename(p["imageName"])
    if not os.path.splitext(name)[1]:
        name += ".jpg"
    path = os.path.join(IMAGES, name)
    with open(path, "wb") as f:
        f.write(base64.b64decode(p["imageData"]))
    modified = datetime.datetime.strptime(p["modifiedDate"], "%Y/%m/%d %H:%M:%S").timestamp()
    os.utime(path, (modified, modified))
    return "true"


def GetModifiedImages(p):
    """Compares the client's files with the images folder, as the profile's options say; an option the
    request leaves false is taken from the server's stored profile of that serverSyncProfileID."""
    profile = {child.tag: (child.text or "") for child in ET.fromstring(p["profile"])}
    extensions = [e.lower() for e in profile.get("extensions", ".jpg").split(",") if e]
    stored = DATA.get("imageSyncProfiles", {}).get(profile.get("serverSyncProfileID", ""), {})
    option = lambda name: profile.get(name, "false").lower() == "true" or stored.get(name, False)
    stamp = lambda t: datetime.datetime.fromtimestamp(t).strftime("%Y/%m/%d %H:%M:%S")
    client = {f["n"]: f for f in json.loads(p["files"])}
    server = {n: os.stat(os.path.join(IMAGES, n)) for n in os.listdir(IMAGES)
              if os.path.splitext(n)[1].lower() in extensions}
    changes = []

    def add(name, md, size, action):
        changes.append({"n": name, "md": md, "s": int(size), "c": action})

    for name, st in sorted(server.items()):
        if name not in client:
            if option("syncNewServerFiles"):
                add(name, stamp(st.st_mtime), st.st_size // 1024, 1)
        elif client[name]["md"] != stamp(st.st_mtime):
            client_newer = client[name]["md"] > stamp(st.st_mtime)
            if client_newer and option("syncModifiedClientFiles"):
                add(name, client[name]["md"], client[name]["s"], 2)
            elif client_newer and option("replaceModifiedClientFiles") or not client_newer and option("syncModifiedServerFiles"):
                add(name, stamp(st.st_mtime), st.st_size // 1024, 4)
    for name, f in sorted(client.items()):
        if name not in server:
            if option("syncNewClientFiles"):
                add(name, f["md"], f["s"], 2)
            elif option("deleteNewClientFiles"):
                add(name, f["md"], f["s"], 3)
    return changes


# endregion

ACTIONS = {f.__name__: f for f in (
    GetDBConnections, CheckLogin, GetBranches, GetBranchesGroups, GetYears, SearchItems, GetPhotolessItems,
    GetMaterialQuantities, GetItemCard, GetItemBranchesMovement, GetLiveSales, GetBranchesTotalDiscountsAndExtras,
    GetLiveSalesItems, GetSaleQtyDetails, GetSalesTimeLine, GetBestSellers, GetDailySales, GetNews, AddNewsLine,
    UpdateNewsLine, GetImage, UploadImage, GetModifiedImages)}
ACTIONS.update(GetBrands=lookup("brands"), GetCountries=lookup("countries"), GetSeasons=lookup("seasons"),
               GetMaterialTypes=lookup("types"), GetMaterialDepartments=lookup("departments"),
               GetFabrics=lookup("fabrics"), GetItems=lookup("items"))
ACTIONS.update(licence.ACTIONS)
UNCHECKED = ("GetDBConnections",) + IMAGE_ACTIONS + tuple(licence.ACTIONS)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        parts = self.path.rstrip("/").split("/")
        service, action = (parts[-2], parts[-1]) if len(parts) > 2 else ("", "")
        expected = "WebService.asmx" if action in IMAGE_ACTIONS else \
            "ActivationService.svc" if action in licence.ACTIONS else "OceanService.svc"
        if action not in ACTIONS or service.lower() != expected.lower():
            self.send_error(404, "No action %s on %s" % (action, service))
            return
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        params = json.loads(body or "{}")
        try:
            if action not in UNCHECKED:
                check_connection(params)
            value = ACTIONS[action](params)
            # An image is answered as its bare Base64 text, every other result as JSON text.
            result = value if action == "GetImage" else json.dumps(value, ensure_ascii=False)
        except Refused as e:
            result = json.dumps({"Message": str(e)})
        except (KeyError, ValueError, TypeError, StopIteration, ET.ParseError) as e:
            result = json.dumps({"Message": "Bad request: %r" % e})
        answer = json.dumps({action + "Result": result}, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)

    def log_message(self, *args):
        pass


def main():
    global IMAGES
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    parser.add_argument("--images", default=os.path.join(HERE, "images"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DATA.update(json.load(f))
    for n in DATA["news"]:
        n["StartAt"] = day(n.pop("start")) + " 00:00:00"
        n["EndAt"] = day(n.pop("end")) + " 23:59:59"
    IMAGES = args.images
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Listening on http://127.0.0.1:%d/OceanService.svc and /WebService.asmx" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
