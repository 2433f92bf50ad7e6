#!/usr/bin/env python3
"""Stand-in for the app's real backend server (which is not available). Standard library only.

Usage: python3 stubs/server.py [--port 8080] [--data stubs/data]   (--port 0 picks a free port)
Prints "listening on http://127.0.0.1:PORT/" first. State is in memory, seeded from the data folder.
"""
import argparse
import json
import os
import random
import secrets
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

PLATFORMS = ("kugou", "netease", "qq")
TOKEN_SECONDS = 7200
CONTENT_TYPES = {"mp3": "audio/mpeg", "lrc": "text/plain; charset=utf-8", "img": "image/png"}
# endpoint path -> needs a login. The handler is the App method named after the path's last part.
# All are POST except findCollectionName, which is GET.
ROUTES = {
    "/oauth/token": False,
    "/app/user/register": False, "/app/user/info": True, "/app/user/update": True,
    "/app/user/changePassword": True, "/app/user/checkLoginName": False,
    "/app/music/search": False, "/app/music/random": False, "/app/music/home": False,
    "/app/music/singers": False, "/app/music/singerMusic": False, "/app/music/detail": False,
    "/app/music/play": False, "/app/music/platformSearch": False,
    "/app/music/platformDownload": False, "/app/music/searchOnline": False,
    "/app/music/comment/addComment": True, "/app/music/comment/deleteComment": True,
    "/app/music/comment/deleteCommentById": True, "/app/music/comment/commentFindByPage": False,
    "/app/music/love/addLove": True, "/app/music/love/deleteLove": True,
    "/app/music/love/loveDropById": True, "/app/music/love/loveFindByPage": True,
    "/app/music/love/findCollectionName": True,
}
MUSIC_KEYS = ("id", "name", "singer", "album", "filename", "remoteImg", "lyric", "imgs", "playback", "time")


class HttpError(Exception):
    """An OAuth-style error answer (400, 401) instead of a BaseResponse."""

    def __init__(self, status, error, description):
        super().__init__(description)
        self.status, self.body = status, {"error": error, "error_description": description}


class Refused(Exception):
    """Answered as a failed BaseResponse carrying this message."""


def ok(data, msg=None):
    msg = msg or (data if isinstance(data, str) else "操作成功")
    return {"success": True, "code": 200, "msg": msg, "message": msg, "data": data}


def fail(msg):
    return {"success": False, "code": 500, "msg": msg, "message": msg, "data": None}


def to_int(value, default=None):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def page(items, current, size):
    current, size = max(to_int(current, 1), 1), max(to_int(size, 10), 1)
    return {"records": items[(current - 1) * size:current * size], "total": len(items)}


def music_json(song):
    music = {key: song.get(key) for key in MUSIC_KEYS}
    music["playback"] = music["playback"] or 0
    return music


def matches(song, keyword, keys=("name", "singer", "album")):
    return any(keyword.lower() in (song.get(key) or "").lower() for key in keys)


def parse_range(header, size):
    """(start, end) of a one-part "bytes=" Range header, or None when there is none.
    Raises ValueError when the range cannot be satisfied."""
    if not header.startswith("bytes=") or "," in header:
        return None
    first, _, last = header[6:].strip().partition("-")
    if first:
        start, end = int(first), int(last) if last else size - 1
    else:  # suffix form: the last N bytes
        start, end = max(size - int(last), 0), size - 1
    if start > end or start >= size:
        raise ValueError("unsatisfiable range")
    return start, min(end, size - 1)


class Request:
    def __init__(self, handler, body):
        self.headers = handler.headers
        self.query = parse_qs(urlsplit(handler.path).query, keep_blank_values=True)
        ctype, text = self.headers.get("Content-Type", ""), body.decode("utf-8", "replace")
        self.form = parse_qs(text, keep_blank_values=True) if "form-urlencoded" in ctype else {}
        loaded = json.loads(text) if "json" in ctype and text.strip() else {}
        self.json = loaded if isinstance(loaded, dict) else {}
        self.user = None  # the logged-in user, for endpoints that need one

    def param(self, name, default=None):
        values = self.query.get(name) or self.form.get(name)
        return values[0] if values else default

    def cookie(self, name):
        for part in self.headers.get("Cookie", "").split(";"):
            key, _, value = part.strip().partition("=")
            if key == name:
                return value
        return None


class Store:
    def __init__(self, data_dir):
        self.dir, self.lock = data_dir, threading.Lock()
        catalogue, seed = self.load("songs.json"), self.load("users.json")
        self.songs = {s["id"]: s for s in catalogue["songs"]}
        self.platform = catalogue["platform"]  # platform -> list of its songs
        self.users = {u["id"]: u for u in seed["users"]}
        self.comments = {c["id"]: c for c in seed.get("comments", [])}
        self.loves = {}        # record id -> {"id", "userId", "musicId", "collectionName", "time"}
        self.collections = []  # (user id, collection name) in creation order
        self.downloads = {}    # (platform, songId) -> music id
        self.access = {}       # access token -> (user id, expiry in epoch seconds)
        self.refresh = {}      # refresh token -> user id
        self.next_comment, self.next_love = max(self.comments, default=0) + 1, 1

    def load(self, name):
        with open(os.path.join(self.dir, name), encoding="utf-8") as f:
            return json.load(f)

    def sorted_songs(self):
        return [self.songs[i] for i in sorted(self.songs)]

    def song_by_filename(self, filename):
        return next((s for s in self.songs.values() if s["filename"] == filename), None)

    def user_by_login(self, loginname):
        return next((u for u in self.users.values() if u["loginname"] == loginname), None)

    def issue_tokens(self, user_id):
        access, refresh = secrets.token_hex(16), secrets.token_hex(16)
        self.access[access] = (user_id, time.time() + TOKEN_SECONDS)
        self.refresh[refresh] = user_id
        return {"access_token": access, "refresh_token": refresh,
                "expires_in": TOKEN_SECONDS, "token_type": "bearer"}

    def user_for_token(self, token):
        user_id, expiry = self.access.get(token or "", (None, 0))
        return self.users.get(user_id) if expiry > time.time() else None

    def add_download(self, platform, song):
        """Copies a platform song into the catalogue once; returns the catalogue entry."""
        key = (platform, song["songId"])
        if key in self.downloads:
            return self.songs[self.downloads[key]]
        filename = "%s-%s.mp3" % (song["name"], song["singer"])
        if self.song_by_filename(filename):
            filename = "%s-%s-%s.mp3" % (song["name"], song["singer"], platform)
        music = {field: song.get(field) for field in ("name", "singer", "album", "file", "lyric", "imgs")}
        music.update(id=max(self.songs) + 1, filename=filename, playback=0, time=int(time.time() * 1000))
        self.songs[music["id"]] = music
        self.downloads[key] = music["id"]
        return music


class App:
    """The endpoints in ROUTES: each takes a Request and returns a JSON-ready dict."""

    def __init__(self, store):
        self.db = store

    def token(self, req):
        grant = req.param("grant_type")
        if grant == "password":
            login = req.param("username", "")
            user = self.db.user_by_login(login[7:] if login.startswith("CLIENT_") else login)
            if not user or user["password"] != req.param("password"):
                raise HttpError(400, "invalid_grant", "用户名或密码错误")
            return self.db.issue_tokens(user["id"])
        if grant == "refresh_token":
            user_id = self.db.refresh.pop(req.param("refresh_token", ""), None)
            if user_id not in self.db.users:
                raise HttpError(400, "invalid_grant", "刷新令牌无效")
            return self.db.issue_tokens(user_id)
        raise HttpError(400, "unsupported_grant_type", "不支持的授权类型")

    # ---- users ----

    def register(self, req):
        body = req.json
        login, password = (body.get("loginname") or "").strip(), body.get("password") or ""
        if not login or not password.strip():
            return fail("登录名和密码不能为空")
        if self.db.user_by_login(login):
            return fail("登录名已存在")
        user = {"id": max(self.db.users) + 1, "loginname": login, "password": password,
                "username": body.get("username") or login, "phone": body.get("phone"),
                "email": body.get("email")}
        self.db.users[user["id"]] = user
        return ok({"id": user["id"], "username": user["username"], "loginname": login}, "注册成功")

    def info(self, req):
        user = self.db.user_by_login(req.param("loginName"))
        if not user:
            return fail("用户不存在")
        return ok({k: user.get(k) for k in ("id", "username", "loginname", "phone", "email", "address")})

    def update(self, req):
        if req.json.get("loginname") != req.user["loginname"]:
            return fail("只能修改自己的信息")
        req.user.update({k: v for k, v in req.json.items() if k in ("username", "phone", "email", "address")})
        return ok("修改成功")

    def changePassword(self, req):
        body = req.json
        if body.get("loginname") != req.user["loginname"]:
            return fail("只能修改自己的密码")
        if body.get("oldPassword") != req.user["password"]:
            return fail("原密码错误")
        if not (body.get("newPassword") or "").strip():
            return fail("新密码不能为空")
        req.user["password"] = body["newPassword"]
        return ok("密码修改成功")

    def checkLoginName(self, req):
        return ok(self.db.user_by_login(req.param("loginName")) is not None)

    # ---- music ----

    def search(self, req):
        keyword = req.param("keyword", "")
        found = [music_json(s) for s in self.db.sorted_songs() if matches(s, keyword)]
        return ok(page(found, req.param("current"), req.param("size")))

    def random(self, req):
        songs = self.db.sorted_songs()
        size = min(max(to_int(req.param("size"), 10), 0), len(songs))
        return ok([music_json(s) for s in random.sample(songs, size)])

    def home(self, req):
        size, songs = max(to_int(req.param("size"), 10), 0), self.db.sorted_songs()
        hot = sorted(songs, key=lambda s: -(s.get("playback") or 0))[:size]
        new = sorted(songs, key=lambda s: -(s.get("time") or 0))[:size]
        return ok({"hotMusic": [music_json(s) for s in hot], "newMusic": [music_json(s) for s in new]})

    def singers(self, req):
        first = {}
        for s in self.db.sorted_songs():
            first.setdefault(s["singer"], s)
        return ok([music_json(first[singer]) for singer in sorted(first)])

    def singerMusic(self, req):
        singer = req.param("singer", "")
        found = [music_json(s) for s in self.db.sorted_songs() if s["singer"] == singer]
        return ok(page(found, req.param("current"), req.param("size")))

    def detail(self, req):
        song = self.db.songs.get(to_int(req.param("id")))
        return ok(music_json(song)) if song else fail("歌曲不存在")

    def play(self, req):
        song = self.db.song_by_filename(req.param("filename"))
        if not song:
            return fail("歌曲不存在")
        song["playback"] = (song.get("playback") or 0) + 1
        return ok(True)

    # ---- platforms ----

    def usable_platforms(self, req, wanted):
        """The wanted platforms that have a platform_<name> cookie header; refuses when there are none."""
        if not self.db.user_for_token(req.cookie("access_token")):
            raise Refused("请先登录")
        wanted = [p.lower() for p in wanted]
        usable = [p for p in PLATFORMS if p in wanted and (req.headers.get("platform_" + p) or "").strip()]
        if not usable:
            raise Refused("缺少平台Cookie")
        return usable

    def platformSearch(self, req):
        keyword, base = req.param("keyword", ""), "http://%s" % req.headers.get("Host", "127.0.0.1")
        found = []
        for platform in self.usable_platforms(req, req.query.get("platforms", [])):
            for s in self.db.platform[platform]:
                if matches(s, keyword):
                    found.append({"songId": s["songId"], "platform": platform, "name": s["name"],
                                  "singer": s["singer"], "album": s.get("album"),
                                  "cover": "%s/img/%s" % (base, quote(s["imgs"])) if s.get("imgs") else None,
                                  "previewUrl": "%s/mp3/%s" % (base, quote(s["file"]))})
        return ok(found)

    def platformDownload(self, req):
        platform = self.usable_platforms(req, [req.param("platform", "")])[0]
        song = next((s for s in self.db.platform[platform] if s["songId"] == req.param("songId")), None)
        if not song:
            return fail("平台歌曲不存在")
        return ok(music_json(self.db.add_download(platform, song)), "下载成功")

    def searchOnline(self, req):
        platform = self.usable_platforms(req, [req.param("type", "")])[0]
        name = req.param("musicName", "")
        found = [s for s in self.db.platform[platform] if matches(s, name, ("name", "singer"))]
        for song in found:
            self.db.add_download(platform, song)
        return ok(bool(found))

    # ---- comments ----

    def addComment(self, req):
        body = req.json
        music_id = to_int(body.get("musicId"))
        if music_id not in self.db.songs:
            return fail("歌曲不存在")
        if not (body.get("text") or "").strip():
            return fail("评论内容不能为空")
        comment = {"id": self.db.next_comment, "userId": to_int(body.get("userId"), req.user["id"]),
                   "musicId": music_id, "text": body["text"], "time": int(time.time() * 1000)}
        self.db.comments[comment["id"]] = comment
        self.db.next_comment += 1
        return ok(comment["id"], "评论成功")

    def deleteComment(self, req):  # the id comes in the JSON body or in the query string
        comment_id = to_int(req.json.get("id", req.param("id")))
        return ok(1 if self.db.comments.pop(comment_id, None) else 0)

    deleteCommentById = deleteComment

    def commentFindByPage(self, req):
        music_id = to_int(req.param("musicId"))
        found = sorted((c for c in self.db.comments.values() if c["musicId"] == music_id),
                       key=lambda c: (c["time"], c["id"]), reverse=True)
        rows = []
        for c in found:
            song, user = self.db.songs[c["musicId"]], self.db.users.get(c["userId"], {})
            rows.append({"commentId": c["id"], "userId": c["userId"], "username": user.get("username"),
                         "musicId": c["musicId"], "name": song["name"], "singer": song["singer"],
                         "text": c["text"],
                         "time": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(c["time"] / 1000)),
                         "filename": song["filename"], "imgs": song.get("imgs"), "lyric": song.get("lyric")})
        return ok(page(rows, req.param("current"), req.param("size")))

    # ---- loves (collections) ----

    @staticmethod
    def love_target(req):
        """(user id, music id, collection name): musicId/collectionName win over id/name."""
        body = req.json
        music_id = body["musicId"] if body.get("musicId") is not None else body.get("id")
        collection = body["collectionName"] if body.get("collectionName") is not None else body.get("name")
        return to_int(body.get("userId"), req.user["id"]), to_int(music_id), collection

    def addLove(self, req):
        user_id, music_id, collection = self.love_target(req)
        if not (collection or "").strip():
            return fail("歌单名不能为空")
        if music_id != 0 and music_id not in self.db.songs:
            return fail("歌曲不存在")
        if (user_id, collection) not in self.db.collections:
            self.db.collections.append((user_id, collection))
        record = {"userId": user_id, "musicId": music_id, "collectionName": collection}
        if music_id != 0 and not any(record.items() <= l.items() for l in self.db.loves.values()):
            record.update(id=self.db.next_love, time=time.time())
            self.db.loves[record["id"]] = record
            self.db.next_love += 1
        return ok("收藏成功")

    def deleteLove(self, req):
        user_id, music_id, collection = self.love_target(req)
        doomed = [l["id"] for l in self.db.loves.values()
                  if l["userId"] == user_id and l["musicId"] == music_id
                  and collection in (None, l["collectionName"])]
        for love_id in doomed:
            del self.db.loves[love_id]
        return ok(len(doomed))

    def loveDropById(self, req):
        return ok(1 if self.db.loves.pop(to_int(req.param("id")), None) else 0)

    def loveFindByPage(self, req):
        user_id = to_int(req.json.get("userId"), req.user["id"])
        collection = req.json.get("collectionName")
        found = sorted((l for l in self.db.loves.values()
                        if l["userId"] == user_id and collection in (None, l["collectionName"])),
                       key=lambda l: (l["time"], l["id"]), reverse=True)
        rows = []
        for l in found:
            row = music_json(self.db.songs[l["musicId"]])
            del row["playback"], row["time"]
            row.update(loveId=l["id"], collectionName=l["collectionName"])
            rows.append(row)
        return ok(page(rows, req.param("current"), req.param("size")))

    def findCollectionName(self, req):
        user_id = to_int(req.param("userId"))
        return ok([name for uid, name in self.db.collections if uid == user_id])


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    app = None  # set in main()

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def dispatch(self, method):
        body = self.rfile.read(to_int(self.headers.get("Content-Length"), 0))
        path = urlsplit(self.path).path
        folder, _, name = path.lstrip("/").partition("/")
        if method == "GET" and folder in CONTENT_TYPES:
            return self.send_static(folder, unquote(name))
        if path not in ROUTES:
            return self.send_json(404, fail("接口不存在"))
        if method != ("GET" if path.endswith("/findCollectionName") else "POST"):
            return self.send_json(405, fail("请求方法不支持"))
        handler = getattr(self.app, path.rsplit("/", 1)[1])
        try:
            req = Request(self, body)
            with self.app.db.lock:
                if ROUTES[path]:
                    auth = self.headers.get("Authorization", "")
                    req.user = self.app.db.user_for_token(auth[7:].strip() if auth[:7].lower() == "bearer " else None)
                    if req.user is None:
                        raise HttpError(401, "unauthorized", "请先登录")
                answer = handler(req)
            self.send_json(200, answer)
        except HttpError as e:
            self.send_json(e.status, e.body)
        except Refused as e:
            self.send_json(200, fail(str(e)))
        except json.JSONDecodeError:
            self.send_json(200, fail("请求格式错误"))

    def send_json(self, status, obj):
        self.send_bytes(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"),
                        {"Content-Type": "application/json; charset=utf-8"})

    def send_bytes(self, status, data, headers):
        self.send_response(status)
        for key, value in headers.items():
            self.send_header(key, value)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_static(self, folder, name):
        if folder == "mp3":  # a song's filename maps to its (shared) audio file
            song = self.app.db.song_by_filename(name)
            name = song["file"] if song else name
        path = os.path.join(self.app.db.dir, folder, name)
        if not name or "/" in name or "\\" in name or name.startswith(".") or not os.path.isfile(path):
            return self.send_json(404, fail("文件不存在"))
        with open(path, "rb") as f:
            data = f.read()
        try:
            byte_range = parse_range(self.headers.get("Range", ""), len(data))
        except ValueError:
            return self.send_bytes(416, b"", {"Content-Range": "bytes */%d" % len(data)})
        headers = {"Content-Type": CONTENT_TYPES[folder], "Accept-Ranges": "bytes"}
        if byte_range is None:
            return self.send_bytes(200, data, headers)
        start, end = byte_range
        headers["Content-Range"] = "bytes %d-%d/%d" % (start, end, len(data))
        self.send_bytes(206, data[start:end + 1], headers)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the music app's backend server")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    args = parser.parse_args()
    Handler.app = App(Store(args.data))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
