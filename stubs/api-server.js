// Stand-in for the course API server behind ApiUrl.apiBaseUrl, which can't be had here.
// node stubs/api-server.js [port]   (port 0: a free one; the port is the first line printed)
// Answers /index.php?r=ROUTE from api-data.json beside it and serves the images in this folder.
// Each report the app sends is printed as one JSON line on standard output.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'api-data.json'), 'utf8'));
const keys = {};       // uid -> the key of the latest sign-in
const frozen = {};     // uid -> true once frozen

const ok = (DATA) => ({ ISOK: 1, DATA });
const fail = (MSG) => ({ ISOK: 0, MSG });
const page = (list, p) => {
  const start = (parseInt(p, 10) || 0) * data.page_size;
  const items = list.slice(start, start + data.page_size);
  return items.length ? ok(items) : fail('没有更多数据了');
};
const userByKey = (key) => data.users.find((u) => key && keys[u.uid] === key && !frozen[u.uid]);
const tutorial = (id) => data.tutorials.find((t) => t.tu_id === String(id));
const chapter = (tu, tucid) => tu && tu.chapters.find((c) => c.tuc_id === String(tucid));
const question = (tucaId) => {
  for (const tu of data.tutorials) {
    for (const c of tu.chapters) {
      for (const q of Object.values(c.questions || {})) if (q.tuca_id === String(tucaId)) return q;
    }
  }
  return null;
};

function profile(user, host) {
  const schools = {};
  for (const id of user.schools) schools[id] = data.schools[id];
  const { password, face, ...rest } = user;
  return { ...rest, face: host + face, schools, key: keys[user.uid] };
}

function record(route, p) {
  const { r, ...fields } = p;
  console.log(JSON.stringify({ report: route, ...fields }));
  return ok(null);
}

const routes = {
  'user/login': (p, host) => {
    const user = data.users.find((u) => u.username === p.username);
    if (!user || user.password !== p.password) return fail('用户名或密码错误');
    if (frozen[user.uid]) return fail('您的帐号已冻结，请联系客服');
    keys[user.uid] = crypto.randomBytes(16).toString('hex');
    return ok(profile(user, host));
  },
  'user/direct': (p, host) => {
    const user = userByKey(p.key);
    return user ? ok(profile(user, host)) : fail('登录已失效，请重新登录');
  },
  'user/getUserOnline': (p) => (userByKey(p.key) ? ok(null) : fail('您的帐号已在其他设备登录')),
  'user/checkPermission': (p) => {
    const user = userByKey(p.key);
    const tu = tutorial(p.tuid);
    if (!user) return fail('请先登录');
    if (!tu || !chapter(tu, p.tucid)) return fail('课程不存在');
    return user.schools.includes(tu.school) ? ok(null) : fail('您没有观看本课程的权限');
  },
  'user/freezeUser': (p) => {
    frozen[p.uid] = true;
    return record('user/freezeUser', p);
  },
  'tutorial/index': (p, host) => page(data.tutorials.filter((t) => t.school === String(p.catid)).map((t) => ({
    tu_id: t.tu_id, tu_img: host + t.tu_img, tu_title: t.tu_title, te_truename: t.te_truename, tu_level: t.tu_level,
  })), p.page),
  'tutorial/summary': (p) => {
    const tu = tutorial(p.id);
    return tu ? ok({ tu_summary: tu.tu_summary }) : fail('课程不存在');
  },
  'tutorial/chapter': (p) => {
    const tu = tutorial(p.id);
    if (!tu) return fail('课程不存在');
    return page(tu.chapters.map(({ video, is_valicode, questions, ...c }) => c), p.page);
  },
  'tutorial/getOldTutorials': (p) => {
    const tu = tutorial(p.id);
    return tu && tu.tu_oldversion_id ? ok({ tu_oldversion_id: tu.tu_oldversion_id, notice: tu.old_notice }) : fail('没有旧版课程');
  },
  'tutorial/question': (p) => {
    const c = chapter(tutorial(p.tuid), p.tucid);
    if (!c || !c.questions) return fail('本节没有问题');
    const list = {};
    for (const [second, { answer, ...q }] of Object.entries(c.questions)) list[second] = q;
    return ok({ is_valicode: c.is_valicode, question: { question_list: list } });
  },
  'tutorial/answer': (p) => {
    const q = question(p.tuca_id);
    if (!q) return fail('问题不存在');
    let given = p.tuca_answer;
    if (Array.isArray(q.answer)) {
      try { given = JSON.parse(given).sort().join(); } catch (e) { given = null; }
      return given === [...q.answer].sort().join() ? ok(null) : fail('回答错误');
    }
    return given === q.answer ? ok(null) : fail('回答错误');
  },
  'tutorial/getvalicode': () => {
    const numbers = [];
    while (numbers.length < 5) {
      const n = String(crypto.randomInt(10, 100));
      if (!numbers.includes(n)) numbers.push(n);
    }
    const pool = [...numbers];
    const required = [];
    while (required.length < 3) required.push(pool.splice(crypto.randomInt(pool.length), 1)[0]);
    return ok({ explain: '请依次点击：' + required.join('、'), numbers, require_num: required.length, required });
  },
  'notice/index': (p) => page([...data.notices].sort((a, b) => b.no_publish_dt.localeCompare(a.no_publish_dt))
    .map(({ no_content, ...n }) => n), p.page),
  'notice/detail': (p) => {
    const n = data.notices.find((x) => x.no_id === p.id);
    return n ? ok(n) : fail('公告不存在');
  },
  'other/update': (p, host) => {
    const v = data.version;
    return v.version_code > parseInt(p.version_code, 10) ? ok({ ...v, url: host + v.url }) : fail('已是最新版本');
  },
  'tutorial/getVideoUrls': () => fail('视频不存在'),
  'other/blackList': () => ok(data.blacklist.map((name) => Buffer.from(name).toString('base64'))),
};
for (const route of ['user/playerLogs', 'user/answerTimeout', 'user/addEmulatorLog', 'other/addErrorLog', 'other/addUserBlackList']) {
  routes[route] = (p) => record(route, p);
}

function send(res, status, type, body, headers) {
  res.writeHead(status, { 'Content-Type': type, ...headers });
  res.end(body);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://' + req.headers.host);
  const host = url.origin;
  if (url.pathname.startsWith('/images/')) {
    const file = path.join(__dirname, path.basename(url.pathname));
    return fs.readFile(file, (err, body) => (err ? send(res, 404, 'text/plain', 'not found') : send(res, 200, 'image/png', body)));
  }
  if (url.pathname !== '/index.php') return send(res, 404, 'text/plain', 'not found');
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const p = Object.fromEntries(url.searchParams);
    Object.assign(p, Object.fromEntries(new URLSearchParams(body)));
    if (p.r === 'tutorial/getVideoUrls') {
      const c = chapter(tutorial(p.tuid), p.tucid);
      const line = data.channels[p.channel];
      if (c && line) return send(res, 302, 'text/plain', '', { Location: host + line + c.video });
    }
    const route = routes[p.r];
    const reply = route ? route(p, host) : fail('接口不存在');
    send(res, 200, 'application/json; charset=utf-8', JSON.stringify(reply));
  });
});

server.listen(parseInt(process.argv[2] || '8080', 10), '127.0.0.1', () => {
  console.log(server.address().port);
});
