#!/usr/bin/env python3
"""Stand-in backend for the app (a small working replacement of the missing server), see the
shared API spec (API.md). Python 3 standard library only. The data lives in memory and is loaded
at start from seed.json beside this file; every answer is computed from that store.

    python3 server.py [--port N] [--version N]      (default port 8080, binds 127.0.0.1)

API calls are POSTs with a UTF-8 form body and header `apitoken`; pages and files are GETs:
/page/{infoEID} (the info page), /share/{shareEID} (the same page reached through a share link),
/img/{imageEID} (pictures and photos) and /download/app.apk (the package of the version check).
"""
import argparse, base64, binascii, html, itertools, json, os, re, secrets, threading, time
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DB = {}
TOKENS = {}  # token -> user EID
LOCK = threading.Lock()
SEQ = itertools.count(1000)
ROUTES = {}  # path (or path prefix ending in "/" for /{EID} paths) -> (function, login needed)
APK = b"PK\x05\x06" + bytes(18)  # an empty zip archive: the "package" behind the version url


class Fail(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


class Req:
    def __init__(self, base, params, arg, user, token):
        self.base, self.p, self.arg, self.user, self.token = base, params, arg, user, token


def route(path, auth=True):
    def deco(fn):
        ROUTES[path] = (fn, auth)
        return fn
    return deco


def now(delta=0):
    return (datetime.now() + timedelta(days=delta)).strftime("%Y%m%d%H%M%S")


def new_id(prefix):
    return "%s%d" % (prefix, next(SEQ))


def num(x):
    x = round(float(x), 2)
    return int(x) if x == int(x) else x


def amount(text):
    try:
        v = float(text or 0)
    except ValueError:
        raise Fail(400, "not a number: %s" % text)
    if not 0 <= v < 1e12:
        raise Fail(400, "bad amount: %s" % text)
    return num(v)


def by(items, key, value):
    return next((x for x in items if x.get(key) == value), None)


def user(eid):
    return by(DB["users"], "EID", eid)


def img_url(r, eid):
    return r.base + "/img/" + eid if eid else ""


def page(r, items, key):
    """One page of items, newest first; CountPerPage defaults to 10, PageNumber 0 counts as 1."""
    try:
        n, k = int(r.p.get("CountPerPage") or 10), max(int(r.p.get("PageNumber") or 1), 1)
    except ValueError:
        raise Fail(400, "bad paging")
    if n < 1:
        raise Fail(400, "bad paging")
    items = sorted(reversed(items), key=lambda x: x[key], reverse=True)  # ties: later added first
    return items[(k - 1) * n:k * n]


def left(i):
    """Unspent promotion budget of an info."""
    return num(i["TotleSum"] - i["spent"])


def tx(u, acct, key, value, i, memo):
    DB["transactions"].append(dict(
        EID=new_id("X"), user=u["EID"], acct=acct, type=key, Value=num(value),
        HaveAccount=u[acct][0], Memo=memo, Trans_dt=now(), info=i["EID"] if i else "",
        title=i["Title"] if i else "", pic=i["images"][0] if i and i["images"] else ""))


def refund(i):
    """Returns the unspent budget of an info from its owner's frozen to free value."""
    rest = left(i)
    if rest > 0 and i["acct"]:
        o = user(i["owner"])
        acc = o[i["acct"]]
        acc[1], acc[0] = num(acc[1] - rest), num(acc[0] + rest)
        tx(o, i["acct"], "freezereturn", rest, i, "推广退还：" + i["Title"])
    i["spent"] = i["TotleSum"]


def user_defaults():
    """What a user has until it sets it, for seeded and new users alike."""
    return dict(Email="", Sex="男", MySign="", note="", LoginType="normal", OtherToken="", inviter="",
                Recommd_dt="", PhotoID="", MemberGradeKey="nostart")


def info_defaults():
    """What an info has before any promotion, for seeded and new infos alike."""
    return dict(acct="", Price=0, TotleSum=0, spent=0, cities=[], PraiseCount=0, CommentCount=0)


def new_user(name, **kw):
    code = secrets.token_hex(3).upper()
    while by(DB["users"], "EID_Did", code):
        code = secrets.token_hex(3).upper()
    home = by(DB["cities"], "EID", DB["homeCity"])
    u = dict(user_defaults(), EID=new_id("U"), UserName=name, Password="", MobilePhone="", EID_Did=code,
             CityName=home["Name"], cash=[0, 0, 0], integral=[0, 0, 0])
    u.update(kw)
    DB["users"].append(u)
    return u


def login_token(u):
    t = secrets.token_hex(16)
    TOKENS[t] = u["EID"]
    return {"token": t}


def fans(u):
    return [f for f in DB["users"] if f["inviter"] == u["EID"]]


def parse_images(text):
    """images = JSON array text [{body, ext, EID}] -> list of stored image EIDs, in order."""
    try:
        arr = json.loads(text or "[]")
    except ValueError:
        arr = None
    if not isinstance(arr, list) or not all(isinstance(x, dict) for x in arr):
        raise Fail(400, "images must be a JSON array of objects")
    out = []
    for im in arr:
        eid = str(im.get("EID") or "")
        if eid in DB["images"]:  # an image the app got from us: keep the stored body
            out.append(eid)
            continue
        body = re.sub(r"\s", "", str(im.get("body") or "").replace(" ", "+"))
        try:
            data = base64.b64decode(body, validate=True)
        except (binascii.Error, ValueError):
            data = b""
        if not data:
            raise Fail(400, "bad image body")
        eid = new_id("P")
        DB["images"][eid] = {"ext": str(im.get("ext") or "jpg"), "body": base64.b64encode(data).decode()}
        out.append(eid)
    return out


# ---- JSON objects -------------------------------------------------------------------------------

def user_out(r, u):
    d = {k: u[k] for k in ("UserName", "PhotoID", "EID", "EID_Did", "Email", "CityName", "MobilePhone",
                           "LoginType", "OtherToken", "MemberGradeKey", "MySign", "note", "Sex")}
    mine = [i for i in DB["infos"] if i["owner"] == u["EID"]]
    d.update(LoginID=u["UserName"], PhotoUrl=img_url(r, u["PhotoID"]),
             MemberGradeName=DB["grades"].get(u["MemberGradeKey"], ""), MyFansCount=len(fans(u)),
             MyJoinCount=sum(j["user"] == u["EID"] for j in DB["joins"]),
             MyNewInforCount=sum(i["State"] == "创建" for i in mine),
             MyPromoteInfoCoun=sum(i["State"] == "推广中" for i in mine),
             CashAccountFreeValue=u["cash"][0], CashAccountFrozenValue=u["cash"][1],
             IntegralAccountFreeValue=u["integral"][0], IntegralAccountFrozenValue=u["integral"][1],
             IntegralAccountReceivableValue=u["integral"][2])
    return d


def info_out(r, i, full=False):
    o, t = user(i["owner"]), by(DB["infoTypes"], "Key", i["type"])
    a = by(DB["accountTypes"], "Key", i["acct"])
    d = {k: i[k] for k in ("Title", "create_dt", "State", "EID", "Summary", "HtmlContent", "Price",
                           "TotleSum", "ExpireDate", "PraiseCount", "CommentCount", "isweb")}
    d.update(InfoTypeName=t["Name"], InfoTypeKey=t["Key"], photoUrl=img_url(r, o["PhotoID"]),
             InfoDetailUrl=r.base + "/page/" + i["EID"], OwnerName=o["UserName"],
             InformationViewCount=sum(x["info"] == i["EID"] for x in DB["reads"]),
             ForwardCount=sum(s["info"] == i["EID"] and s["done"] for s in DB["shares"]),
             infoPicUrl=img_url(r, i["images"][0] if i["images"] else ""),
             JoinCount=sum(j["info"] == i["EID"] for j in DB["joins"]),
             ReleaseCityNames=",".join(c["Name"] for c in DB["cities"] if c["EID"] in i["cities"]),
             AccountTypeName=a["Name"] if a else "")
    if full:
        d["images"] = [dict(EID=e, ext=DB["images"][e]["ext"], body=DB["images"][e]["body"]) for e in i["images"]]
    return d


def infos_out(r, items):
    return [info_out(r, i) for i in page(r, items, "create_dt")]


def inviter_out(r, u):
    v = user(u["inviter"])
    if not v:
        return []
    dt = datetime.strptime(u["Recommd_dt"], "%Y%m%d%H%M%S") + timedelta(days=30)
    return dict(userName=v["UserName"], PhotoUrl=img_url(r, v["PhotoID"]), Recommd_dt=u["Recommd_dt"],
                NotLock_dt=dt.strftime("%Y%m%d%H%M%S"))


def person_out(r, rec, eid, num_products=1):
    u = user(eid) or {}
    return dict(EID=rec["EID"], UserName=u.get("UserName", "游客"), photoUrl=img_url(r, u.get("PhotoID", "")),
                NumProducts=num_products, MobilePhone=u.get("MobilePhone", ""))


def my_info(r):
    i = by(DB["infos"], "EID", r.arg)
    if not i or i["owner"] != r.user["EID"]:
        raise Fail(400, "no such info of yours")
    return i


def any_info(r):
    i = by(DB["infos"], "EID", r.arg)
    if not i:
        raise Fail(400, "no such info")
    return i


def public():
    return [i for i in DB["infos"] if i["State"] == "推广中"]


# ---- reference lists ----------------------------------------------------------------------------

@route("/ListParam/baseValidCity/0", False)
def base_city(r):
    c = by(DB["cities"], "EID", DB["homeCity"])
    return {"EID": c["EID"], "Name": c["Name"]}


for _path, _key in (("ValidCity", "cities"), ("GetAllInfoType", "infoTypes"), ("GetAllAccountType", "accountTypes"),
                    ("GetAllForwardTo", "forwardTo"), ("GetAllTransactionType", "transTypes")):
    route("/ListParam/%s/0" % _path, False)(lambda r, k=_key: DB[k])


@route("/ListParam/GetVersion/0", False)
def version(r):
    v = DB["version"]
    return dict(version=v["version"], name=v["name"], url=r.base + "/download/app.apk",
                AppIcoUrl=img_url(r, v["icon"]))


# ---- accounts -----------------------------------------------------------------------------------

@route("/Account/Register/0", False)
def register(r):
    name, pw, phone = (r.p.get(k, "").strip() for k in ("Username", "Password", "mobilePhone"))
    if not name or not pw or not re.fullmatch(r"1\d{10}", phone):
        raise Fail(400, "user name, password and an 11-digit phone are needed")
    if by(DB["users"], "MobilePhone", phone):
        raise Fail(400, "phone already registered")
    if by(DB["users"], "UserName", name):
        raise Fail(400, "user name taken")
    u = new_user(name, Password=pw, MobilePhone=phone)
    code = r.p.get("RecommUserID", "").strip()
    inviter = by(DB["users"], "EID_Did", code) if code else None
    if inviter:
        u.update(inviter=inviter["EID"], Recommd_dt=now())
    return login_token(u)


@route("/Account/login/0", False)
def login(r):
    lid, pw = r.p.get("loginID", "").strip(), r.p.get("Password", "")
    u = next((u for u in DB["users"] if lid in (u["UserName"], u["MobilePhone"]) and u["Password"]
              and u["Password"] == pw), None) if lid else None
    if not u:
        raise Fail(400, "wrong login or password")
    return login_token(u)


def outside_login(kind, openid, prefix):
    if not openid:
        raise Fail(400, "openid needed")
    u = next((u for u in DB["users"] if u["LoginType"] == kind and u["OtherToken"] == openid), None)
    return login_token(u or new_user(prefix + openid[-6:], LoginType=kind, OtherToken=openid))


route("/Account/loginWithQQ/0", False)(lambda r: outside_login("qq", r.p.get("openid", "").strip(), "QQ用户"))
route("/Account/loginWithWeixin/0", False)(lambda r: outside_login("weixin", r.p.get("openid", "").strip(), "微信用户"))
route("/Account/My/0")(lambda r: user_out(r, r.user))


@route("/Account/logout/0")
def logout(r):
    TOKENS.pop(r.token, None)
    return {}


@route("/Infor2/UpdateMe/0")
def update_me(r):
    u, p = r.user, r.p
    name, phone = p.get("username", "").strip(), p.get("mobilephone", "").strip()
    if "username" in p and (not name or any(x["UserName"] == name and x is not u for x in DB["users"])):
        raise Fail(400, "user name empty or taken")
    if "Sex" in p and p["Sex"] not in ("0", "1"):
        raise Fail(400, "Sex is 0 or 1")
    if "mobilephone" in p and (not re.fullmatch(r"1\d{10}", phone)
                               or any(x["MobilePhone"] == phone and x is not u for x in DB["users"])):
        raise Fail(400, "phone invalid or taken")
    if "username" in p:
        u["UserName"] = name
    if "Sex" in p:
        u["Sex"] = "男" if p["Sex"] == "0" else "女"
    if "mysign" in p:
        u["MySign"] = p["mysign"]
    if "mobilephone" in p:
        u["MobilePhone"] = phone
    return user_out(r, u)


@route("/Infor2/UpdateMeWithBase64/0")
def update_photo(r):
    imgs = parse_images(r.p.get("images", ""))
    if not imgs:
        raise Fail(400, "no photo")
    r.user["PhotoID"] = imgs[0]
    return user_out(r, r.user)


route("/Account/MyRecommend/0")(lambda r: inviter_out(r, r.user))


@route("/Account/ChangeMyRecommend/0")
def change_inviter(r):
    code = r.p.get("InviteCode", "").strip()
    v = by(DB["users"], "EID_Did", code) if code else None
    if not v or v is r.user:
        raise Fail(400, "unknown invite code")
    r.user.update(inviter=v["EID"], Recommd_dt=now())
    return inviter_out(r, r.user)


@route("/Account/ReMoveRecommend/50!130")
def remove_inviter(r):
    r.user.update(inviter="", Recommd_dt="")
    return {}


@route("/Account/MyFans/0")
def my_fans(r):
    week_ago = now(-7)
    return [dict({k: f[k] for k in ("UserName", "EID", "Email", "MobilePhone", "MySign", "Sex", "CityName")},
                 LoginID=f["UserName"], PhotoUrl=img_url(r, f["PhotoID"]), IsNewFan=f["Recommd_dt"] >= week_ago)
            for f in page(r, fans(r.user), "Recommd_dt")]


def account(key):
    return lambda r: dict(FreeValue=r.user[key][0], FrozenValue=r.user[key][1], ReceivableValue=r.user[key][2])


route("/Account/MyCashAccount/0")(account("cash"))
route("/Account/MyIntegralAccount/0")(account("integral"))


@route("/Account/MyTransactions/0")
def my_transactions(r):
    acct, kind = r.p.get("AccountType", ""), r.p.get("TransType", "")
    if acct and not by(DB["accountTypes"], "Key", acct):
        raise Fail(400, "unknown AccountType")
    items = [t for t in DB["transactions"] if t["user"] == r.user["EID"] and (not acct or t["acct"] == acct)
             and (not kind or t["type"] == kind)]
    return [dict(EID=t["EID"], Trans_dt=t["Trans_dt"], create_dt=t["Trans_dt"], Value=t["Value"],
                 HaveAccount=t["HaveAccount"], Memo=t["Memo"], AcountDate=t["Trans_dt"][:8], Key=t["type"],
                 TransactionTypeName=by(DB["transTypes"], "Key", t["type"])["Name"])
            for t in page(r, items, "Trans_dt")]


@route("/Account/MyTransactionDetail/")
def transaction_detail(r):
    t = by(DB["transactions"], "EID", r.arg)
    if not t or t["user"] != r.user["EID"]:
        raise Fail(400, "no such transaction of yours")
    return dict(InformationTitle=t["title"], Trans_dt=t["Trans_dt"], infoPicUrl=img_url(r, t["pic"]))


route("/Account/MySendInformation/0")(lambda r: infos_out(r, [i for i in DB["infos"] if i["owner"] == r.user["EID"]]))
route("/Account/MyApprovedInformation/1")(lambda r: infos_out(r, [i for i in public() if i["owner"] == r.user["EID"]]))

# ---- infos --------------------------------------------------------------------------------------

route("/Infor/All/0", False)(lambda r: infos_out(r, public()))
route("/Infor/AllInHome/0", False)(lambda r: infos_out(r, [i for i in public() if DB["homeCity"] in i["cities"]]))
route("/Infor/TypeAll/1", False)(lambda r: infos_out(r, [i for i in public() if i["type"] == r.p.get("TypeName")]))
route("/Infor/AllAward/0", False)(lambda r: infos_out(r, [i for i in public() if 0 < i["Price"] <= left(i)]))


def save_info(r, may_add):
    p = r.p
    eid = p.get("EID", "").strip()
    i = by(DB["infos"], "EID", eid) if eid else None
    if (eid or not may_add) and (not i or i["owner"] != r.user["EID"]):
        raise Fail(400, "no such info of yours")
    t = by(DB["infoTypes"], "Eid", p.get("InfoTypeID", ""))
    title, exp = p.get("Title", "").strip(), p.get("ExpireDate", i["ExpireDate"] if i else "").strip()
    if not t or not title or (exp and not re.fullmatch(r"\d{8}", exp)):
        raise Fail(400, "Title, a known InfoTypeID and ExpireDate yyyyMMdd are needed")
    images, text = parse_images(p.get("images", "")), p.get("HtmlContent", "")
    if not i:
        i = dict(info_defaults(), EID=new_id("I"), owner=r.user["EID"], create_dt=now(), State="创建")
        DB["infos"].append(i)
    summary = p.get("Summary", "").strip() or re.sub(r"<img-\d+>|\s+", " ", text).strip()[:60]
    i.update(Title=title, type=t["Key"], HtmlContent=text, Summary=summary, ExpireDate=exp, images=images,
             isweb="1" if p.get("isweb") == "1" else "0")
    return info_out(r, i, True)


route("/Infor2/AddInformationWithBase64/0")(lambda r: save_info(r, True))
route("/Infor2/savseinformation/0")(lambda r: save_info(r, False))
route("/Infor2/upseinformation/")(lambda r: info_out(r, my_info(r), True))


@route("/infor/Promote/")
def promote(r):
    i, u, p = my_info(r), r.user, r.p
    a = by(DB["accountTypes"], "Eid", p.get("AccountTypeID", ""))
    total, price = amount(p.get("TotleSum")), amount(p.get("Price"))
    cities = [c.strip() for c in p.get("ReleaseCityIDs", "").split(";") if c.strip()]
    if not a or price > total or not all(by(DB["cities"], "EID", c) for c in cities):
        raise Fail(400, "a known AccountTypeID, Price <= TotleSum and known city EIDs are needed")
    acc = u[a["Key"]]
    if acc[0] + (left(i) if i["acct"] == a["Key"] else 0) < total:
        raise Fail(400, "balance too low")
    refund(i)  # an earlier promotion's unspent budget goes back first
    if total:
        acc[0], acc[1] = num(acc[0] - total), num(acc[1] + total)
    i.update(acct=a["Key"], TotleSum=total, Price=price, spent=0, cities=cities, State="推广中")
    if total:
        tx(u, a["Key"], "freeze", -total, i, "推广冻结：" + i["Title"])
    return {}


@route("/Infor/Close/")
def close(r):
    i = my_info(r)
    refund(i)
    DB["infos"].remove(i)
    return {}


@route("/Infor/Forword/")
def forward(r):
    i = any_info(r)
    if any(s["info"] == i["EID"] and s["user"] == r.user["EID"] for s in DB["shares"]):
        raise Fail(400, "already shared")
    s = dict(EID=new_id("S"), info=i["EID"], user=r.user["EID"], dt=now(), to="", paid=0, done=False)
    DB["shares"].append(s)
    return {"EID": s["EID"], "LinkUrl": r.base + "/share/" + s["EID"]}


@route("/Infor/ForwardConfirm/")
def forward_confirm(r):
    s, u = by(DB["shares"], "EID", r.arg), r.user
    f = by(DB["forwardTo"], "Eid", r.p.get("ForwardToID", ""))
    if not s or s["user"] != u["EID"] or s["done"] or not f:
        raise Fail(400, "no open share of yours, or unknown ForwardToID")
    s.update(done=True, to=f["Eid"], dt=now())
    i = by(DB["infos"], "EID", s["info"])
    if i and i["acct"] and 0 < i["Price"] <= left(i):
        o, pr, key = user(i["owner"]), i["Price"], i["acct"]
        o[key][1] = num(o[key][1] - pr)
        i["spent"] = num(i["spent"] + pr)
        tx(o, key, "freezedel", -pr, i, "转发扣除：" + i["Title"])
        u[key][0] = num(u[key][0] + pr)
        tx(u, key, "royalties", pr, i, "转发提成：" + i["Title"])
        s["paid"] = pr
    return {}


def done_shares(r):
    eid = any_info(r)["EID"]
    return [s for s in DB["shares"] if s["info"] == eid and s["done"]]


@route("/Infor/GetForwardList/", False)
def forward_list(r):
    return [dict(EID=s["EID"], ActivityOwner=user(s["user"])["UserName"], photoUrl=img_url(r, user(s["user"])["PhotoID"]),
                 create_dt=s["dt"], ownerForwardRoyalty=s["paid"], ForwardTOName=by(DB["forwardTo"], "Eid", s["to"])["Name"])
            for s in page(r, done_shares(r), "dt")]


def of_info(r, key):
    eid = any_info(r)["EID"]
    return page(r, [x for x in DB[key] if x["info"] == eid], "dt")


route("/Infor/GetAllJoin/", False)(lambda r: [person_out(r, j, j["user"], j["NumProducts"]) for j in of_info(r, "joins")])
route("/Infor/GetAllread/", False)(lambda r: [person_out(r, x, x["user"]) for x in of_info(r, "reads")])
route("/Infor/GetAllshare/", False)(lambda r: [person_out(r, s, s["user"]) for s in page(r, done_shares(r), "dt")])


# ---- pages and files ----------------------------------------------------------------------------

def info_page(r, i, reader):
    DB["reads"].append(dict(EID=new_id("R"), info=i["EID"], user=reader, dt=now()))
    o, esc = user(i["owner"]), html.escape
    if i["isweb"] == "1":
        body = '<p><a href="%s">%s</a></p>' % (esc(i["HtmlContent"]), esc(i["HtmlContent"]))
    else:
        parts, body = re.split(r"<img-(\d+)>", i["HtmlContent"]), ""
        for k, part in enumerate(parts):
            if k % 2 == 0:
                body += esc(part).replace("\n", "<br>")
            elif 1 <= int(part) <= len(i["images"]):
                body += '<img src="%s" style="max-width:100%%">' % img_url(r, i["images"][int(part) - 1])
    dt = i["create_dt"]
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body><h2>%s</h2><p>%s %s-%s-%s</p><div>%s</div></body></html>'
            % (esc(i["Title"]), esc(i["Title"]), esc(o["UserName"]), dt[:4], dt[4:6], dt[6:8], body)).encode()


def get_file(r, kind, arg):
    s = by(DB["shares"], "EID", arg) if kind == "share" else None
    i = by(DB["infos"], "EID", s["info"] if s else arg) if kind in ("page", "share") else None
    if i and (s or kind == "page"):
        return "text/html; charset=utf-8", info_page(r, i, s["user"] if s else "")
    if kind == "img" and arg in DB["images"]:
        data = base64.b64decode(DB["images"][arg]["body"])
        ext = "png" if data[:4] == b"\x89PNG" else "jpeg" if data[:2] == b"\xff\xd8" else DB["images"][arg]["ext"]
        return "image/" + ext, data
    if kind == "download" and arg == "app.apk":
        return "application/vnd.android.package-archive", APK
    return None, None


class Handler(BaseHTTPRequestHandler):
    def send(self, code, obj=None, body=None, ctype="application/json; charset=utf-8"):
        body = json.dumps(obj, ensure_ascii=False).encode() if body is None else body
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def base(self):
        return "http://" + (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])

    def do_GET(self):
        m = re.fullmatch(r"/(page|share|img|download)/([^/]+)", unquote(urlsplit(self.path).path))
        with LOCK:
            ctype, body = get_file(Req(self.base(), {}, "", None, ""), *m.groups()) if m else (None, None)
        if body is None:
            return self.send(404, {"Message": "not found"})
        self.send(200, body=body, ctype=ctype)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        params = {k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        path, arg = unquote(urlsplit(self.path).path), ""
        found = ROUTES.get(path)
        if not found:
            prefix, _, arg = path.rpartition("/")
            found = ROUTES.get(prefix + "/") if arg else None
        if not found:
            return self.send(404, {"Message": "not found"})
        fn, auth = found
        token = self.headers.get("apitoken", "").strip()
        with LOCK:
            try:
                r = Req(self.base(), params, arg, user(TOKENS.get(token)) if token else None, token)
                if auth and not r.user:
                    raise Fail(401, "login needed")
                code, out = 200, fn(r)
            except Fail as e:
                code, out = e.code, {"Message": e.msg}
            except Exception as e:  # a bug here still gets an answer
                code, out = 500, {"Message": repr(e)}
        self.send(code, out)

    def log_message(self, *args):  # quiet: a caller may never read our stderr
        pass


def load(version=None):
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
        DB.update(json.load(f))
    if version is not None:
        DB["version"].update(version=version, name="%d.0" % version)
    for u in DB["users"]:
        u.update({**user_defaults(), **u})
    for i in DB["infos"]:
        i.update({**info_defaults(), "State": "推广中", "images": [], "isweb": "0", "Summary": "", "ExpireDate": "", **i})
    for t in DB["transactions"]:
        i = by(DB["infos"], "EID", t.get("info")) or {}
        t.update(dict(info="", title=i.get("Title", ""), pic=(i.get("images") or [""])[0]), **t)
    for s in DB["shares"]:
        s.update(dict(to="", paid=0, done=bool(s.get("to"))), **s)
    for x in DB["joins"] + DB["reads"]:
        x.setdefault("EID", new_id("J" if "NumProducts" in x else "R"))


def main():
    ap = argparse.ArgumentParser(description="Stand-in backend for the app, see the shared API spec.")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--version", type=int, help="versionCode that /ListParam/GetVersion/0 reports")
    args = ap.parse_args()
    load(args.version)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
