#!/usr/bin/env python3
"""Stand-in for the app's backend: a small working server on this machine, Python 3's standard
library only. It answers every path the app posts to, keeps each user's state in memory (balances,
the ring's rounds, the box, the tasks, clock-ins, login and withdrawals) and serves the app's
placeholder images from images/.

    python3 stubs/server/server.py [--port 8901] [--watch-video]

Every answer is {"code", "msg", "success", "data"}: code 0 on success, a non-zero code with a
Chinese msg where a rule refuses. Requests are logged to standard output.
"""
import argparse
import datetime
import json
import os
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

IMAGES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "images")
DIAMONDS_PER_YUAN = 10000
VIDEO_TIMES = 20            # diamond videos a day
BOX_TIMES = 20              # boxes a day
BOX_WAIT_MS = 60 * 1000     # from one box to the next
WATCH_SUM = 5               # reward ads a day for a clock-in
# The day tasks of TaskFragment's list: (id, text, times, red reward, what counts, rewardType)
DAY_TASKS = [(i + 1, f"领取转圈红包{t}个", t, r, "rounds", 2) for i, (t, r) in enumerate([(10, 0.5), (20, 0.8), (30, 1.0), (50, 1.2), (100, 1.5)])] \
    + [(i + 6, f"点击转圈“全部要”按钮{t}次", t, r, "all", 3) for i, (t, r) in enumerate([(1, 0.5), (3, 0.8), (5, 1.0), (8, 1.2), (10, 1.5)])] \
    + [(i + 11, f"看钻石视频{t}次", t, r, "videos", 4) for i, (t, r) in enumerate([(1, 0.5), (3, 0.8), (5, 1.0), (8, 1.2), (10, 1.5)])]
CLOCK_INS = [(101, "累计打卡3天", 3, 1.0), (102, "累计打卡7天", 7, 3.0), (103, "累计打卡15天", 15, 5.0), (104, "累计打卡30天", 30, 10.0)]
# Withdrawal options, as the withdraw memo gives them: (id, 元, times allowed, login days, level);
# None leaves the level limit out, which the app counts as level 1
RED_OPTIONS = [(1, 0.3, 1, 0, None), (2, 50, 0, 10, 26), (3, 100, 0, 30, 27), (4, 200, 0, 0, 28), (5, 500, 0, 0, 30)]
DIAMOND_OPTIONS = [(11, 0.3, 1), (12, 1, 0), (13, 5, 0), (14, 10, 0), (15, 20, 0), (16, 50, 0)]


class Refused(Exception):
    def __init__(self, msg, code=1):
        super().__init__(msg)
        self.msg, self.code = msg, code


def money(value):
    return round(value + 1e-9, 2)


def today():
    return datetime.date.today().isoformat()


class User:
    def __init__(self, device):
        self.device, self.token, self.user_id = device, uuid.uuid4().hex, User.next_id
        User.next_id += 1
        self.red, self.diamond, self.rounds, self.rounds_total = 0.0, 0, 0, 0
        self.new_red = self.login = False
        self.nickname, self.head = f"游客{self.user_id}", ""
        self.days, self.clock_days, self.clock_claimed = set(), set(), set()
        self.withdrawn = {}
        self.box_open_at = 0
        self.day = None

    def touch(self):
        """A new day starts the daily counts again."""
        self.days.add(today())
        if self.day != today():
            self.day = today()
            self.videos = self.rounds_today = self.all_today = self.watch = self.boxes = 0
            self.tasks_claimed = set()

    def watched_ad(self, params):
        if not params.get("adId"):
            raise Refused("请观看完整视频后领取")
        self.watch += 1
        if self.watch >= WATCH_SUM:
            self.clock_days.add(today())

    def level(self):
        return min(30, 1 + self.rounds_total // 10)

    def task_done(self, what):
        return {"rounds": self.rounds_today, "all": self.all_today, "videos": self.videos}[what]


User.next_id = 1001


class Backend:
    def __init__(self, base_url, watch_video):
        self.base_url, self.watch_video = base_url, watch_video
        self.users, self.lock, self.withdrawals = {}, threading.Lock(), []

    def handle(self, path, headers, params):
        with self.lock:
            if path == "/user/user/isNewDevice":
                return self.is_new_device(headers.get("deviceId") or "")
            if path == "/reward/home/adConfig":
                return self.ad_config()
            user = self.users.get(headers.get("token") or "")
            if user is None:
                raise Refused("请先验证设备", 401)
            user.touch()
            name = path.replace("/", "_").strip("_")
            method = getattr(self, name, None)
            if method is None:
                raise Refused("接口不存在", 404)
            return method(user, params)

    # /user/user/*
    def is_new_device(self, device):
        if not device:
            raise Refused("设备无效")
        user = next((u for u in self.users.values() if u.device == device), None)
        new = user is None
        if new:
            user = User(device)
            self.users[user.token] = user
        return dict(self.login_entity(user), isNewDevice=new)

    def login_entity(self, user):
        return {"token": user.token, "userId": user.user_id, "nickName": user.nickname, "headImage": user.head,
                "phone": "", "isValidDevice": True, "isReciveNewRed": user.new_red, "isBind": user.login,
                "isNewDevice": False}

    def user_user_login(self, user, params):
        if not params.get("code"):
            raise Refused("微信授权失败")
        user.login = True
        user.nickname = f"微信用户{user.user_id}"
        user.head = f"{self.base_url}/images/avatar.png"
        return self.login_entity(user)

    def user_user_getIndexUser(self, user, params):
        return {"diamondBalance": user.diamond, "redPacketBalance": money(user.red),
                "aroundRedCont": user.rounds, "watchVideo": self.watch_video}

    def user_user_getAccountBalance(self, user, params):
        return {"diamondBalance": user.diamond, "redPacketBalance": money(user.red)}

    def ad_config(self):
        return {"adscene": {"banner": "b_home", "interstitial": "i_home", "reward": "r_home", "splash": "s_launch"},
                "scene": {"kp": "kp", "hbbq": "hbbq", "zsbx": "zsbx", "sp": "sp", "lyb": "lyb", "rw": "rw", "dk": "dk"}}

    # /reward/home/*: the ring, the box and the new-user red packet
    def circle_offer(self, user):
        all_red = money(0.2 + 0.02 * user.level())
        return {"allRed": all_red, "portionRed": money(all_red / 3), "allDiamond": 100 + 20 * user.level()}

    def reward_home_aroundToReceive(self, user, params):
        if params.get("aroundCount") == 3:
            if user.rounds < 3:
                raise Refused("还未集满3个红包")
            portion = self.circle_offer(user)["portionRed"]
            user.red += portion
            user.rounds = 0
            return {"portionReward": portion}
        if user.rounds >= 3:
            raise Refused("请先领取转圈奖励")
        amount = money(0.01 * (user.rounds + 1) + 0.01 * user.level())
        user.red += amount
        user.rounds += 1
        user.rounds_today += 1
        user.rounds_total += 1
        return {"aroundAmount": amount}

    def reward_home_aroundRedReward(self, user, params):
        if user.rounds < 3:
            raise Refused("还未集满3个红包")
        return self.circle_offer(user)

    def reward_home_aroundAllReward(self, user, params):
        if user.rounds < 3:
            raise Refused("还未集满3个红包")
        user.watched_ad(params)
        offer = self.circle_offer(user)
        user.red += offer["allRed"]
        user.diamond += offer["allDiamond"]
        user.rounds = 0
        user.all_today += 1
        return {"allRed": offer["allRed"], "allDiamond": offer["allDiamond"]}

    def box(self, user):
        return {"count": user.boxes, "countdown": max(0, user.box_open_at - int(time.time() * 1000)),
                "beginAroundTime": str(user.box_open_at), "diamond": 50 + 10 * user.boxes}

    def reward_home_aroundBox(self, user, params):
        return self.box(user)

    def reward_home_boxToReceive(self, user, params):
        box = self.box(user)
        if user.boxes >= BOX_TIMES:
            raise Refused("今日宝箱已领完")
        if box["countdown"] > 0:
            raise Refused("宝箱还未开启")
        user.watched_ad(params)
        user.diamond += box["diamond"]
        user.boxes += 1
        user.box_open_at = int(time.time() * 1000) + BOX_WAIT_MS
        return {"diamondReward": box["diamond"]}

    def reward_home_newUserToReceive(self, user, params):
        if user.new_red:
            raise Refused("新人红包已领取")
        amount = 0.5 if params.get("adId") else 0.3
        if params.get("adId"):
            user.watched_ad(params)
        user.red += amount
        user.new_red = True
        return amount

    # /reward/task/* and /reward/to/*: the day tasks, the diamond videos and the clock-ins
    def task_items(self, user):
        items = []
        for task_id, text, times, reward, what, reward_type in DAY_TASKS:
            done = user.task_done(what)
            state = 2 if task_id in user.tasks_claimed else 1 if done >= times else 0
            items.append({"id": task_id, "text": text, "times": times, "doneTimes": done, "state": state,
                          "rewardType": reward_type, "reward": reward, "allReward": reward,
                          "portionReward": money(reward * 0.3), "diamond": int(reward * 1000)})
        return items

    def clock_items(self, user):
        return [{"id": i, "text": text, "times": times, "reward": reward, "allReward": reward,
                 "portionReward": money(reward * 0.3), "diamond": int(reward * 1000),
                 "state": 2 if i in user.clock_claimed else 1 if len(user.clock_days) >= times else 0}
                for i, text, times, reward in CLOCK_INS]

    def reward_task_getDayList(self, user, params):
        return {"text": "观看视频得钻石，无门槛，秒到账", "times": VIDEO_TIMES, "diamondCount": user.videos,
                "dayTaskList": self.task_items(user)}

    def reward_task_getClockInList(self, user, params):
        return {"clockInDay": len(user.clock_days), "watchCount": min(user.watch, WATCH_SUM),
                "watchSumCount": WATCH_SUM, "clockInList": self.clock_items(user)}

    def reward_task_getStayCountList(self, user, params):
        home = (user.rounds >= 3) + (user.boxes < BOX_TIMES and self.box(user)["countdown"] == 0)
        tasks = sum(t["state"] == 1 for t in self.task_items(user))
        clocks = sum(c["state"] == 1 for c in self.clock_items(user))
        withdraw = sum(self.withdraw_refusal(user, o) is None for o in self.options(user))
        return [{"type": 0, "stayCount": int(home)}, {"type": 1, "stayCount": tasks},
                {"type": 2, "stayCount": clocks}, {"type": 3, "stayCount": withdraw}]

    def reward_to_getToDiamond(self, user, params):
        if user.videos >= VIDEO_TIMES:
            raise Refused("今日观看次数已用完")
        user.watched_ad(params)
        amount = 100 + int(float(params.get("adrecourcePrice") or 0) * 10)
        user.diamond += amount
        user.videos += 1
        return {"diamondNum": amount}

    def claimable(self, user, params):
        """The task or clock-in named by rewardTaskId (the ids of the two lists differ)."""
        item_id = params.get("rewardTaskId")
        item = next((i for i in self.task_items(user) + self.clock_items(user) if i["id"] == item_id), None)
        if item is None:
            raise Refused("任务不存在")
        if item["state"] == 2:
            raise Refused("奖励已领取")
        if item["state"] != 1:
            raise Refused("任务未完成")
        return item

    def mark_claimed(self, user, item):
        (user.clock_claimed if item["id"] >= 100 else user.tasks_claimed).add(item["id"])

    def reward_to_getTaskToReceive(self, user, params):
        item = self.claimable(user, params)
        user.watched_ad(params)
        user.red += item["allReward"]
        user.diamond += item["diamond"]
        self.mark_claimed(user, item)
        return {"taskReward": item["allReward"], "taskDiamond": item["diamond"]}

    def reward_to_getPortionToReceive(self, user, params):
        item = self.claimable(user, params)
        user.red += item["portionReward"]
        self.mark_claimed(user, item)
        return {"portionReward": item["portionReward"]}

    # /pay/withdraw/*
    def options(self, user):
        def left(option_id, limit):
            return limit - user.withdrawn.get(option_id, 0) if limit else None
        red = [{"id": i, "amount": a, "limitWithdrawTime": left(i, n), "loginLimit": d, "levelLimit": lv}
               for i, a, n, d, lv in RED_OPTIONS]
        diamond = [{"id": i, "amount": a, "limitWithdrawTime": left(i, n), "goldCondition": a * DIAMONDS_PER_YUAN}
                   for i, a, n in DIAMOND_OPTIONS]
        return red + diamond

    def withdraw_refusal(self, user, option):
        if option["limitWithdrawTime"] is not None and option["limitWithdrawTime"] <= 0:
            return "该档位提现次数已用完"
        if "goldCondition" in option:
            return "钻石不足" if user.diamond < option["goldCondition"] else None
        if user.red < option["amount"]:
            return "红包余额不足"
        if len(user.days) < option["loginLimit"]:
            return f"需要累计登录{option['loginLimit']}天"
        level = option["levelLimit"] or 1
        if user.level() < level:
            return f"需要等级达到{level}级"
        if option["id"] == 2 and not user.withdrawn.get(16):
            return "需要至少完成一次钻石50元提现"
        return None

    def pay_withdraw_withdrawInfo(self, user, params):
        options = self.options(user)
        return {"diamondNum": user.diamond, "diamondExchangeNum": money(user.diamond / DIAMONDS_PER_YUAN),
                "rpExchangeNum": money(user.red), "loginCount": len(user.days), "level": user.level(),
                "redWithdrawList": [o for o in options if "goldCondition" not in o],
                "diamondWithdrawList": [o for o in options if "goldCondition" in o]}

    def pay_withdraw_withdraw(self, user, params):
        if not user.login:
            raise Refused("请先登录")
        option = next((o for o in self.options(user) if o["id"] == params.get("configId")), None)
        if option is None:
            raise Refused("提现档位不存在")
        refusal = self.withdraw_refusal(user, option)
        if refusal:
            raise Refused(refusal)
        if "goldCondition" in option:
            user.diamond -= int(option["goldCondition"])
        else:
            user.red -= option["amount"]
        user.withdrawn[option["id"]] = user.withdrawn.get(option["id"], 0) + 1
        self.withdrawals.append({"barrageContent": f"{user.nickname}成功提现{option['amount']}元", "headImage": user.head})
        return None

    def pay_withdraw_recordSuccessList(self, user, params):
        return self.withdrawals[-20:][::-1]


def make_handler(backend):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            name = os.path.basename(self.path)
            path = os.path.join(IMAGES, name)
            if not self.path.startswith("/images/") or not os.path.isfile(path):
                self.send_error(404)
                return
            with open(path, "rb") as f:
                self.reply(f.read(), "image/png")

        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode() or "{}"
            params = json.loads(body)
            try:
                answer = {"code": 0, "msg": "success", "success": True, "data": backend.handle(self.path, self.headers, params)}
                if self.path == "/reward/home/aroundAllReward":
                    answer["isAll"] = True  # the ring's claim of all: red packet and diamonds
            except Refused as refusal:
                answer = {"code": refusal.code, "msg": refusal.msg, "success": False}
            text = json.dumps(answer, ensure_ascii=False)
            print(f"POST {self.path} {body} -> {text}", flush=True)
            self.reply(text.encode(), "application/json; charset=utf-8")

        def reply(self, data, content_type):
            self.send_response(200)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def log_message(self, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8901)
    parser.add_argument("--watch-video", action="store_true", help="partial rewards ask for an ad too")
    args = parser.parse_args()
    backend = Backend(f"http://127.0.0.1:{args.port}", args.watch_video)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(backend))
    print(f"backend stand-in on http://127.0.0.1:{args.port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
